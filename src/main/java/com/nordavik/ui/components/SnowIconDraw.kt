/*
 * Draws six white snowflake dots of radius 2 dp, in the same three-column, two-row grid as the
 * rain icon.
 */
package com.nordavik.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

val SnowIconDraw: DrawScope.() -> Unit = {
    val snowColor = Color.White
    val centerX = size.width / 2
    val baseY = size.height * 0.6f

    for (i in 0..2) {
        // Columns sit at 30%, 50% and 70% of the width, and rows at 60% and 80% of the height.
        val x = centerX + (i - 1) * size.width * 0.2f
        for (j in 0..1) {
            val y = baseY + j * size.height * 0.2f
            drawCircle(
                color = snowColor,
                radius = 2.dp.toPx(),
                center = Offset(x, y)
            )
        }
    }
}
