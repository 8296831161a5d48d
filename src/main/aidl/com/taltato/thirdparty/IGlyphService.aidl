package com.taltato.thirdparty;

/**
 * Binder interface of the phone's glyph system service, which GlyphMatrixManager binds.
 * Frames are side x side brightness values (0..4095), row-major.
 */
interface IGlyphService {
    boolean registerMatrixSDK(String device);

    void setMatrixColors(in int[] colors);

    void setAppMatrixColors(in int[] colors);

    void closeAppMatrix();

    void setGlyphMatrixTimeout(boolean isOpen);
}
