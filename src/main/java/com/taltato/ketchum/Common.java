package com.taltato.ketchum;

import android.os.Build;

public class Common {
    /**
     * The matrix side of the phone this runs on, known from its device name (Build.DEVICE): 13 on
     * {@link Glyph#DEVICE_25111p}, otherwise 25 ({@link Glyph#DEVICE_23112}). It needs no
     * registration, so it can be read before {@link GlyphMatrixManager#register(String)}.
     */
    public static int getDeviceMatrixLength() {
        return Glyph.DEVICE_25111p.equals(Build.DEVICE) ? 13 : 25;
    }
}
