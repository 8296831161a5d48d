package com.taltato.ketchum;

/**
 * Device names given to {@link GlyphMatrixManager#register(String)} to choose the target matrix.
 */
public class Glyph {
    /**
     * The phone with the 25x25 matrix.
     */
    public static final String DEVICE_23112 = "23112";
    /**
     * The phone with the 13x13 matrix.
     */
    public static final String DEVICE_25111p = "25111p";
}
