/*
 * Renders the world as a square grid of coloured tiles, then draws the pet, its droppings and a
 * 25-tile camera frame on top. WorldView hands a square canvas to drawWorld, which reads tiles
 * through WorldEngine.getTile and pet data from PetState. With a null state, only the tiles are
 * drawn. Every position is a tile index multiplied by one shared tile size.
 */
package com.nordavik.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.nordavik.data.models.TileType
import com.nordavik.engine.PetEngine
import com.nordavik.engine.WorldEngine
import androidx.compose.ui.geometry.Size

@Composable
fun WorldView(
    worldEngine: WorldEngine,
    state: PetEngine.PetState?,
    modifier: Modifier = Modifier
) {
    // aspectRatio(1f) keeps the canvas square, which the width-only tile size depends on.
    Canvas(
        modifier = modifier
            .aspectRatio(1f)
            .fillMaxWidth()
    ) {
        drawWorld(worldEngine, state)
    }
}

private fun DrawScope.drawWorld(
    worldEngine: WorldEngine,
    petState: PetEngine.PetState?
) {
    // The width alone sets the cell side, because the canvas is square.
    val tileSize = size.width / WorldEngine.SIZE

    for (y in 0 until WorldEngine.SIZE) for (x in 0 until WorldEngine.SIZE) {
        drawRect(
            color = getTileColor(worldEngine.getTile(x, y)),
            topLeft = Offset(x * tileSize, y * tileSize),
            size = Size(tileSize, tileSize)
        )
    }

    petState?.let { state ->
        var px = state.pet.x
        var py = state.pet.y
        // A pet on water is drawn on the nearest non-water tile within 10 tiles
        if (worldEngine.getTile(px, py) == TileType.WATER) {
            var found = false
            for (r in 1..10) {
                // Each ring r rescans the whole square, column by column, starting from the (-r,
                // -r) corner, and takes the first land tile in that order; if nothing is found
                // within 10, the pet stays on water.
                search@ for (dx in -r..r) for (dy in -r..r) {
                    val nx = (px + dx).coerceIn(0, 255)
                    val ny = (py + dy).coerceIn(0, 255)
                    if (worldEngine.getTile(nx, ny) != TileType.WATER) {
                        px = nx; py = ny; found = true; break@search
                    }
                }
                if (found) break
            }
        }
        // When choosing the colour, sleeping takes priority over sick.
        val petColor = when {
            state.pet.sleeping -> Color(0xFF6200EE)
            state.isSick -> Color(0xFFE91E63)
            else -> Color(0xFFBB86FC)
        }
        drawCircle(
            color = petColor,
            radius = tileSize * 2,
            center = Offset(px * tileSize + tileSize / 2, py * tileSize + tileSize / 2)
        )
        // The half-transparent halo is drawn after the solid core, so it lies over it.
        drawCircle(
            color = petColor.copy(alpha = 0.5f),
            radius = tileSize * 3,
            center = Offset(px * tileSize + tileSize / 2, py * tileSize + tileSize / 2)
        )

        // Droppings go in the pet's row at px + 5, 8, 11 and so on, and wrap past the right edge
        // through % SIZE.
        for (i in 0 until state.poopCount) {
            val offset = 5 + i * 3
            val poopX = (px + offset) % WorldEngine.SIZE
            drawCircle(
                color = Color(0xFF8B4513),
                radius = tileSize * 1.5f,
                center = Offset(poopX * tileSize + tileSize / 2, py * tileSize + tileSize / 2)
            )
        }
    }

    petState?.let { state ->
        val px = if (worldEngine.getTile(state.pet.x, state.pet.y) == TileType.WATER) 128 else state.pet.x
        val py = if (worldEngine.getTile(state.pet.x, state.pet.y) == TileType.WATER) 128 else state.pet.y
        // Centres a 25-tile window on the pet and clamps it inside the map; for px = 5, camX = -7
        // becomes 0.
        val camX = (px - 12).coerceIn(0, WorldEngine.SIZE - 25)
        val camY = (py - 12).coerceIn(0, WorldEngine.SIZE - 25)
        drawRect(
            color = Color(0xFFBB86FC).copy(alpha = 0.5f),
            topLeft = Offset(camX * tileSize, camY * tileSize),
            size = Size(25 * tileSize, 25 * tileSize),
            style = Stroke(width = 2.dp.toPx())
        )
    }
}

/**
 * Maps each tile type to its fill colour for the grid.
 */
private fun getTileColor(tile: TileType): Color = when (tile) {
    TileType.GRASS -> Color(0xFF4A148C)
    TileType.ROCK -> Color(0xFF757575)
    TileType.WATER -> Color(0xFF00BCD4)
    TileType.BUSH -> Color(0xFF7B1FA2)
    TileType.TREE -> Color(0xFF512DA8)
    TileType.SAND -> Color(0xFFF8BBD0)
    TileType.PATH -> Color(0xFF9C27B0)
    TileType.EMPTY -> Color(0xFF311B92)
}
