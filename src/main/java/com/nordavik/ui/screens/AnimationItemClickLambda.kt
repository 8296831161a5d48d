/*
 * Click handler for one animation row: it forwards the row's name and animation to the selection
 * callback, and the sprite slot is always null.
 */
package com.nordavik.ui.screens

import com.nordavik.glyph.sprites.Animation
import com.nordavik.glyph.sprites.Sprite

internal class AnimationItemClickLambda(
    private val onItemSelected: (String, Sprite?, Animation?) -> Unit,
    private val animationName: String,
    private val animation: Animation?,
) : () -> Unit {
    override fun invoke() {
        onItemSelected(animationName, null, animation)
    }
}
