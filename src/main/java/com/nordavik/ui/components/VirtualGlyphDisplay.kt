/*
 * Paints a square pixel-matrix preview on a Compose Canvas, drawn in layers so later layers cover
 * earlier ones: a background grid shaded from a brightness buffer, then the sprites of UI-only
 * world objects, then a blinking heart, then level marks and an exit word taken from the pet
 * stage. VirtualGlyphDisplay keeps a frame counter that a coroutine raises every 100 ms. Because
 * the draw block reads that counter, each step repaints the canvas. drawSprite places a set of
 * cell offsets relative to an origin cell.
 */
package com.nordavik.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.nordavik.data.models.Mood
import com.nordavik.data.models.PetStage
import com.nordavik.glyph.Sprites
import com.nordavik.glyph.sprites.DisplayTarget
import com.nordavik.glyph.sprites.WorldObject
import kotlinx.coroutines.delay

@Composable
fun VirtualGlyphDisplay(
    buffer: IntArray,
    worldObjects: List<WorldObject> = emptyList(),
    modifier: Modifier = Modifier,
    petStage: PetStage? = null,
    petMood: Mood? = null,
    gridSize: Int = 25
) {
    // remember keeps the counter across recompositions, and only the heart blink reads it.
    var frameCount by remember { mutableStateOf(0) }

    // The Unit key starts this endless loop once when the composable enters composition, and it is
    // cancelled when the composable leaves. That gives about 10 frames per second.
    LaunchedEffect(Unit) {
        while (true) {
            frameCount++
            delay(100)
        }
    }

    Canvas(
        modifier = modifier
            .aspectRatio(1f)
            .fillMaxWidth()
    ) {
        drawGlyphMatrix(buffer, worldObjects, frameCount, petStage, petMood, gridSize)
    }
}

private fun DrawScope.drawGlyphMatrix(
    buffer: IntArray,
    worldObjects: List<WorldObject>,
    frameCount: Int,
    petStage: PetStage?,
    petMood: Mood?,
    gridSize: Int = 25
) {
    // Only the width is used, since aspectRatio(1f) makes the height match. For example, width 500
    // px with gridSize 25 gives cellSize 20 and padding 2, so each cell is a 16 px square with a 2
    // px margin on every side.
    val cellSize = size.width / gridSize
    val padding = cellSize * 0.1f

    // Draw background grid cells
    for (row in 0 until gridSize) {
        for (col in 0 until gridSize) {
            // The buffer is indexed row by row. If it holds fewer than gridSize² entries, the
            // missing cells are drawn black.
            val index = row * gridSize + col
            // Values are scaled by 4096 and clamped. For example, 2048 gives brightness 0.5 and
            // the colour (0.35, 0.15, 0.5).
            val brightness = if (index < buffer.size) {
                (buffer[index].toFloat() / 4096f).coerceIn(0f, 1f)
            } else {
                0f
            }

            val color = Color(
                red = (brightness * 0.7f).coerceIn(0f, 1f),
                green = (brightness * 0.3f).coerceIn(0f, 1f),
                blue = brightness.coerceIn(0f, 1f),
                alpha = 1f
            )

            drawRect(
                color = color,
                topLeft = Offset(col * cellSize + padding, row * cellSize + padding),
                size = Size(cellSize - padding * 2, cellSize - padding * 2)
            )
        }
    }

    // Draw world objects
    val uiObjects = worldObjects.filter { it.displayTarget == DisplayTarget.UI_ONLY }
    for (obj in uiObjects) {
        // Objects with no current sprite are skipped.
        val sprite = obj.currentSprite ?: continue

        // Color based on object type
        val color = when {
            // The colour is picked by id prefix, and the first match wins.
            obj.id.startsWith("sun") -> Color(1f, 0.9f, 0.2f, 0.9f)
            obj.id.startsWith("moon") -> Color(0.8f, 0.8f, 1f, 0.8f)
            obj.id.startsWith("cloud") -> Color(0.7f, 0.7f, 0.8f, 0.7f)
            obj.id.startsWith("rain") -> Color(0.4f, 0.6f, 1f, 0.7f)
            obj.id.startsWith("snow") -> Color(0.9f, 0.9f, 1f, 0.8f)
            else -> Color(0.7f, 0.3f, 1f, 0.8f)
        }

        sprite.pixels.forEachIndexed { dy, row ->
            row.forEachIndexed { dx, brightness ->
                if (brightness > 0) {
                    // A pixel's grid position is the object position plus the sprite offset plus
                    // the pixel's index. Positions off the grid are dropped.
                    val x = obj.x + sprite.offsetX + dx
                    val y = obj.y + sprite.offsetY + dy

                    if (x >= 0 && x < gridSize && y >= 0 && y < gridSize) {
                        // The pixel's brightness scales the base alpha. For example, 4096 on a
                        // "sun" object keeps 0.9, and 2048 gives 0.45.
                        val objColor = color.copy(
                            alpha = ((brightness.toFloat() / 4096f).coerceIn(0f, 1f) * color.alpha).coerceIn(0f, 1f)
                        )
                        drawRect(
                            color = objColor,
                            topLeft = Offset(x * cellSize + padding, y * cellSize + padding),
                            size = Size(cellSize - padding * 2, cellSize - padding * 2)
                        )
                    }
                }
            }
        }
    }

    // Draw mood indicator
    val moodBlinkSpeed = when (petMood) {
        // Blink period in frames. HAPPY's 25 frames is about a 2.5 s cycle, and a null mood uses
        // 30.
        Mood.HAPPY -> 25
        Mood.ECSTATIC -> 20
        Mood.SAD -> 40
        Mood.SLEEPY -> 45
        Mood.SICK -> 50
        else -> 30
    }

    // The heart shows during the first half of each period. With period 30, it shows on frames
    // 0–14 and is hidden on frames 15–29.
    if (frameCount % moodBlinkSpeed < moodBlinkSpeed / 2) {
        val color = Color(0.9f, 0.2f, 0.5f, 0.8f)
        val heartSprite = Sprites.HEART_SMALL
        // The heart's origin cell is 4 cells in from the right and bottom edges, which is (21, 21)
        // on a 25 grid.
        drawSprite(cellSize, padding, heartSprite, gridSize - 4, gridSize - 4, color)
    }

    // Draw level indicator
    if (petStage != null) {
        val level = when (petStage) {
            PetStage.EGG -> 1
            PetStage.BABY -> 2
            PetStage.CHILD -> 3
            PetStage.TEEN -> 4
            PetStage.ADULT -> 5
            // Level 0 makes the loop below draw no marks.
            PetStage.LEAVING, PetStage.EXPLODED -> 0
        }

        val levelColor = Color(0.5f, 0.2f, 0.8f, 0.6f)
        // Centres the marks around the middle column. For level 5 on a 25 grid, startX is 12 − 2 =
        // 10, so cells 10–14 are filled on row 23.
        val startX = (gridSize / 2) - ((level - 1) / 2)
        for (i in 0 until level) {
            val x = startX + i
            val y = gridSize - 2
            drawRect(
                color = levelColor,
                topLeft = Offset(x * cellSize + padding, y * cellSize + padding),
                size = Size(cellSize - padding * 2, cellSize - padding * 2)
            )
        }

        // Draw exit animation
        if (petStage == PetStage.LEAVING) {
            val exitColor = Color(0.9f, 0.3f, 0.3f, 0.8f)
            // Each letter is a list of (column, row) offsets inside a 3-wide, 5-tall box.
            // drawSprite uses the opposite order.
            val byeB = listOf(
                Pair(0, 0), Pair(0, 1), Pair(0, 2), Pair(0, 3), Pair(0, 4),
                Pair(1, 0), Pair(1, 2), Pair(1, 4),
                Pair(2, 1), Pair(2, 3)
            )
            val byeY = listOf(
                Pair(0, 0), Pair(0, 1),
                Pair(2, 0), Pair(2, 1),
                Pair(1, 2), Pair(1, 3), Pair(1, 4)
            )
            val byeE = listOf(
                Pair(0, 0), Pair(0, 1), Pair(0, 2), Pair(0, 3), Pair(0, 4),
                Pair(1, 0), Pair(2, 0),
                Pair(1, 2),
                Pair(1, 4), Pair(2, 4)
            )

            // The letters sit at columns 0, 4 and 8 and are each 3 wide, so the word spans 11
            // columns. On a 25 grid it starts at column 7, row 10.
            val wordStartX = (gridSize - 11) / 2
            val startY = (gridSize - 5) / 2

            byeB.forEach { (dx, dy) ->
                drawRect(
                    color = exitColor,
                    topLeft = Offset((wordStartX + dx) * cellSize + padding, (startY + dy) * cellSize + padding),
                    size = Size(cellSize - padding * 2, cellSize - padding * 2)
                )
            }

            byeY.forEach { (dx, dy) ->
                drawRect(
                    color = exitColor,
                    topLeft = Offset((wordStartX + 4 + dx) * cellSize + padding, (startY + dy) * cellSize + padding),
                    size = Size(cellSize - padding * 2, cellSize - padding * 2)
                )
            }

            byeE.forEach { (dx, dy) ->
                drawRect(
                    color = exitColor,
                    topLeft = Offset((wordStartX + 8 + dx) * cellSize + padding, (startY + dy) * cellSize + padding),
                    size = Size(cellSize - padding * 2, cellSize - padding * 2)
                )
            }
        }
    }
}

/**
 * Destructuring reads the first two elements of each IntArray. Positions are not checked against
 * the grid, unlike world-object pixels.
 */
private fun DrawScope.drawSprite(
    cellSize: Float,
    padding: Float,
    sprite: Array<IntArray>,
    x: Int,
    y: Int,
    color: Color
) {
    // Each entry is a (row, column) pair
    sprite.forEach { (dy, dx) ->
        drawRect(
            color = color,
            topLeft = Offset((x + dx) * cellSize + padding, (y + dy) * cellSize + padding),
            size = Size(cellSize - padding * 2, cellSize - padding * 2)
        )
    }
}
