/*
 * Draws three translucent grey-blue horizontal fog bands with rounded ends, each running from 20%
 * to 80% of the canvas width.
 */
package com.nordavik.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

val FogIconDraw: DrawScope.() -> Unit = {
    val fogColor = Color(0xFFB0BEC5).copy(alpha = 0.7f)
    val baseY = size.height / 2

    for (i in 0..2) {
        // Since i - 1 runs -1, 0, 1, the bands sit at 30%, 50% and 70% of the height.
        val y = baseY + (i - 1) * size.height * 0.2f
        drawLine(
            color = fogColor,
            start = Offset(size.width * 0.2f, y),
            end = Offset(size.width * 0.8f, y),
            strokeWidth = 3.dp.toPx(),
            cap = StrokeCap.Round
        )
    }
}
