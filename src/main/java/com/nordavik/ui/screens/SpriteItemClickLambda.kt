/*
 * Click handler for one sprite row: it forwards the name and sprite to the selection callback with
 * a null animation.
 */
package com.nordavik.ui.screens

import com.nordavik.glyph.sprites.Animation
import com.nordavik.glyph.sprites.Sprite

internal class SpriteItemClickLambda(
    private val onItemSelected: (String, Sprite?, Animation?) -> Unit,
    private val spriteName: String,
    private val sprite: Sprite?,
) : () -> Unit {
    override fun invoke() {
        onItemSelected(spriteName, sprite, null)
    }
}
