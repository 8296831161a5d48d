package com.taltato.ketchum;

/**
 * A frame for one target device; {@link GlyphMatrixManager} hands out its builder once a device is
 * registered.
 */
public class GlyphFrame {
    public static class Builder {
        private final String mDevice;

        /**
         * @param device the registered device name, one of the {@link Glyph} DEVICE_ names
         */
        public Builder(String device) {
            mDevice = device;
        }
    }
}
