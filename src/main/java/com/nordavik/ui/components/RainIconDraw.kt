/*
 * Draws six short blue rain streaks in three columns and two rows, below the canvas centre.
 */
package com.nordavik.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

val RainIconDraw: DrawScope.() -> Unit = {
    val rainColor = Color(0xFF42A5F5)
    val centerX = size.width / 2
    val baseY = size.height * 0.6f

    for (i in 0..2) {
        // Columns sit at 30%, 50% and 70% of the width.
        val x = centerX + (i - 1) * size.width * 0.2f

        for (j in 0..1) {
            val y = baseY + j * size.height * 0.2f
            // The end offset is in raw pixels, so each streak slants 2 px left over 8 px down at
            // any density or canvas size.
            drawLine(
                color = rainColor,
                start = Offset(x, y),
                end = Offset(x - 2f, y + 8),
                strokeWidth = 2.dp.toPx(),
                cap = StrokeCap.Round
            )
        }
    }
}
