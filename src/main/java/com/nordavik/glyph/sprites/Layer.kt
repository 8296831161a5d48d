package com.nordavik.glyph.sprites

/**
 * Represents a rendering layer in the compositing system.
 * Layers are rendered in order from lowest to highest zOrder when compositing.
 *
 * @param name Unique identifier for this layer
 * @param zOrder Rendering order - higher values are rendered on top
 */
data class Layer(
    val name: String,
    val zOrder: Int
)
