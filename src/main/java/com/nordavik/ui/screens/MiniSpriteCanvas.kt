package com.nordavik.ui.screens

import androidx.compose.ui.graphics.drawscope.DrawScope
import com.nordavik.glyph.sprites.Sprite

/** Renders a small sprite preview for an entry in the sprite list. */
internal class MiniSpriteCanvas(
    private val sprite: Sprite,
) : (DrawScope) -> Unit {
    /**
     * Draws through drawMiniSprite, with no grid option.
     */
    override fun invoke(canvas: DrawScope) = drawMiniSprite(canvas, sprite)
}
