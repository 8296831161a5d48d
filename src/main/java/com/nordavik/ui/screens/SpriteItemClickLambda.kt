package com.nordavik.ui.screens

import com.nordavik.glyph.sprites.Animation
import com.nordavik.glyph.sprites.Sprite
import kotlin.jvm.internal.Lambda

internal class SpriteItemClickLambda(
    private val onItemSelected: Function3<String, Sprite?, Animation?, Unit>,
    private val spriteName: String,
    private val sprite: Sprite?,
) : Lambda<Unit>(0), Function0<Unit> {
    /**
     * Always passes a null animation, so selecting a sprite clears any selected animation.
     */
    override fun invoke() {
        onItemSelected(spriteName, sprite, null)
    }
}
