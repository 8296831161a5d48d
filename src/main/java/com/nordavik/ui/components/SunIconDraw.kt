/*
 * Draws a sun as a filled amber disc, whose radius is a third of the smaller side, ringed by eight
 * rounded rays.
 */
package com.nordavik.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

val SunIconDraw: DrawScope.() -> Unit = {
    val sunColor = Color(0xFFFFB300)
    val center = Offset(size.width / 2, size.height / 2)
    val radius = size.minDimension / 3

    for (i in 0..7) {
        // Converts degrees to radians; i * 45 gives eight rays spaced evenly around the full
        // circle.
        val angle = (i * 45f) * (Math.PI.toFloat() / 180f)
        // Each ray runs from 1.3 to 1.7 radii, which leaves a gap between the disc and the rays.
        val start = center + Offset(
            cos(angle) * radius * 1.3f,
            sin(angle) * radius * 1.3f
        )
        val end = center + Offset(
            cos(angle) * radius * 1.7f,
            sin(angle) * radius * 1.7f
        )
        drawLine(sunColor, start, end, strokeWidth = 2.dp.toPx(), cap = StrokeCap.Round)
    }

    drawCircle(sunColor, radius, center)
}
