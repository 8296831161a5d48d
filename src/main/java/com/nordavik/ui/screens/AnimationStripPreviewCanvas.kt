/*
 * Draws a 25-by-30 cell preview area centred on the canvas. Faint gray grid lines are added when
 * showGrid is set, and the sprite, if any, is passed to drawSprite with the same grid origin and
 * cell size so it lines up with the cells.
 */
package com.nordavik.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.nordavik.glyph.sprites.Sprite

class AnimationStripPreviewCanvas(
    private val showGrid: Boolean,
    private val sprite: Sprite?
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        // Cells are square and sized by the tighter axis so the whole grid fits. For example, a
        // 500x300 canvas gives min(20, 10) = 10, which leaves an X offset of (500-250)/2 = 125 and
        // a Y offset of 0.
        val cellSize = minOf(canvas.size.width / 25f, canvas.size.height / 30f)
        val gridStartX = (canvas.size.width - cellSize * 25) / 2
        val gridStartY = (canvas.size.height - cellSize * 30) / 2
        if (showGrid) {
            // The inclusive range draws 26 lines, which bound 25 columns.
            for (i in 0..25) {
                val x = i * cellSize + gridStartX
                canvas.drawLine(
                    color = Color.Gray.copy(alpha = 0.1f),
                    start = Offset(x, gridStartY),
                    end = Offset(x, gridStartY + 30 * cellSize),
                    strokeWidth = 0.5f
                )
            }
            for (i in 0..30) {
                val y = i * cellSize + gridStartY
                canvas.drawLine(
                    color = Color.Gray.copy(alpha = 0.1f),
                    start = Offset(gridStartX, y),
                    end = Offset(gridStartX + 25 * cellSize, y),
                    strokeWidth = 0.5f
                )
            }
        }
        if (sprite != null) {
            drawSprite(canvas, sprite, gridStartX, gridStartY, cellSize)
        }
    }
}
