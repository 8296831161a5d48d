package com.nordavik.ui.screens

import com.nordavik.glyph.sprites.Animation
import com.nordavik.glyph.sprites.Sprite
import kotlin.jvm.internal.Lambda

internal class AnimationItemClickLambda(
    private val onItemSelected: Function3<String, Sprite?, Animation?, Unit>,
    private val animationName: String,
    private val animation: Animation?,
) : Lambda<Unit>(0), Function0<Unit> {
    /**
     * Always passes a null sprite, so selecting an animation clears any selected sprite.
     */
    override fun invoke() {
        onItemSelected(animationName, null, animation)
    }
}
