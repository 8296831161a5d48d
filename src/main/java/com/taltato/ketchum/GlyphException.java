package com.taltato.ketchum;

/**
 * Thrown by {@link GlyphMatrixManager} when a call needs the glyph service and it is not connected.
 */
public class GlyphException extends Exception {
    public GlyphException(String message) {
        super(message);
    }
}
