/*
 * Holds one frame as a grid of pixel values, rows first, and rejects on construction any size
 * outside 1 to 25 or any grid whose shape differs from width and height.
 */
package com.nordavik.glyph.sprites

/**
 * Base sprite data class representing a single frame.
 * pixels[y][x] contains the value for that pixel.
 */
data class Sprite(
    val name: String,
    val width: Int,
    val height: Int,
    val pixels: Array<IntArray>,
    val offsetX: Int = 0,
    val offsetY: Int = 0
) {
    init {
        require(width in 1..25) { "Sprite width must be between 1 and 25" }
        require(height in 1..25) { "Sprite height must be between 1 and 25" }
        require(pixels.size == height) { "Pixels array height mismatch" }
        pixels.forEach { row ->
            require(row.size == width) { "Pixels array width mismatch" }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Sprite

        // Only the name counts, so sprites with different pixels or offsets but one name are equal
        // and hash alike.
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }
}
