package com.nordavik.ui.screens

import androidx.compose.runtime.MutableState
import com.nordavik.glyph.sprites.Animation
import com.nordavik.glyph.sprites.Sprite

internal class SelectItemLambda(
    private val selectedItemNameDelegate: MutableState<String>,
    private val selectedSpriteDelegate: MutableState<Sprite?>,
    private val selectedAnimationDelegate: MutableState<Animation?>,
    private val animationTickDelegate: MutableState<Long>,
    private val isPlayingDelegate: MutableState<Boolean>,
) : (String, Sprite?, Animation?) -> Unit {
    override fun invoke(
        name: String,
        sprite: Sprite?,
        animation: Animation?,
    ) {
        // The sprite and the animation are stored exactly as given, so passing null clears that
        // selection.
        selectedItemNameDelegate.value = name
        selectedSpriteDelegate.value = sprite
        selectedAnimationDelegate.value = animation
        // Picking an animation starts it paused at its beginning. Picking a sprite (null
        // animation) leaves the tick and playback untouched.
        if (animation != null) {
            animationTickDelegate.value = 0L
            animation.reset()
            isPlayingDelegate.value = false
        }
    }
}
