/*
 * Draws a yellow zigzag lightning bolt as a stroked open path that starts at the horizontal
 * centre, 60% of the way down the canvas.
 */
package com.nordavik.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

val StormIconDraw: DrawScope.() -> Unit = {
    val stormColor = Color(0xFFFFEB3B)
    val centerX = size.width / 2
    val baseY = size.height * 0.6f

    val boltPath = Path().apply {
        // The vertices use fixed pixel offsets, so the bolt stays 6 px wide and 14 px tall
        // regardless of canvas size or density.
        moveTo(centerX, baseY)
        lineTo(centerX - 4, baseY + 8)
        lineTo(centerX + 2, baseY + 6)
        lineTo(centerX - 2, baseY + 14)
    }

    drawPath(
        path = boltPath,
        color = stormColor,
        style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round)
    )
}
