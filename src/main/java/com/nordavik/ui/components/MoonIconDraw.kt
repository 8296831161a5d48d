/*
 * Draws a crescent moon by painting a pale disc, then painting a dark disc 80% as large over it,
 * shifted right and up; the crescent reads only against a matching dark background.
 */
package com.nordavik.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

val MoonIconDraw: DrawScope.() -> Unit = {
    val moonColor = Color(0xFFF5F5DC)
    val bgColor = Color(0xFF1E1E2E)
    val center = Offset(size.width / 2, size.height / 2)
    val radius = size.minDimension / 3

    drawCircle(moonColor, radius, center)
    drawCircle(bgColor, radius * 0.8f, center + Offset(radius * 0.3f, -radius * 0.1f))
}
