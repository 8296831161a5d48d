package com.nordavik.glyph.sprites

/**
 * Standard layer groups for pet sprites
 */
object StandardLayers {
    /**
     * The second argument counts up from 0 in the same order as ALL.
     */
    val BODY = Layer("body", 0)
    val MOUTH = Layer("mouth", 1)
    val EYES = Layer("eyes", 2)
    val ACCESSORY = Layer("accessory", 3)
    val EFFECT = Layer("effect", 4)

    /**
     * Get all standard layers
     */
    val ALL = listOf(BODY, MOUTH, EYES, ACCESSORY, EFFECT)
}
