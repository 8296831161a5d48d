package com.nordavik.glyph.sprites

/**
 * Determines where a layer is rendered.
 * Allows certain visual effects to only appear on the physical Glyph LEDs
 * or only in the UI, not both.
 */
enum class DisplayTarget {
    /**
     * Render on both UI and Glyph
     */
    BOTH,

    /**
     * Render only on the UI
     */
    UI_ONLY,

    /**
     * Render only on the physical Glyph LEDs
     */
    GLYPH_ONLY
}
