/*
 * Draws one sprite centred in the canvas on a 25 by 30 cell layout, with optional faint grid
 * lines, and hands the computed origin and cell size to drawSprite.
 */
package com.nordavik.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.nordavik.glyph.sprites.Sprite

/** Renders a single pixel-art sprite with an optional background grid. */
private class SingleSpriteCanvas(
    private val showGrid: Boolean,
    private val sprite: Sprite,
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        // Cell size is the largest square that fits 25 columns and 30 rows; a 500 by 300 canvas
        // gives min(20, 10) = 10.
        val s = minOf(canvas.size.width / 25f, canvas.size.height / 30f)
        // Centres the 250 by 300 layout horizontally in that example, giving ox = 125 and oy = 0.
        val ox = (canvas.size.width - s * 25) / 2f
        val oy = (canvas.size.height - s * 30) / 2f

        if (showGrid) {
            // The inclusive range draws 26 lines so both outer edges of the 25 columns are closed;
            // rows likewise get 31.
            for (col in 0..25)
                canvas.drawLine(Color.Gray.copy(0.2f), Offset(ox + col * s, oy), Offset(ox + col * s, oy + s * 30), 0.5f)
            for (row in 0..30)
                canvas.drawLine(Color.Gray.copy(0.2f), Offset(ox, oy + row * s), Offset(ox + s * 25, oy + row * s), 0.5f)
        }
        drawSprite(canvas, sprite, ox, oy, s)
    }
}
