/*
 * Records a list selection by writing the name, sprite and animation into shared state. The shown
 * click handlers pass null for whichever kind the row is not.
 */
package com.nordavik.ui.screens

import androidx.compose.runtime.MutableState
import com.nordavik.glyph.sprites.Animation
import com.nordavik.glyph.sprites.Sprite

internal class SelectItemLambda(
    private val selectedItemNameState: MutableState<String>,
    private val selectedSpriteState: MutableState<Sprite?>,
    private val selectedAnimationState: MutableState<Animation?>,
    private val animationTickState: MutableState<Long>,
    private val isPlayingState: MutableState<Boolean>,
) : (String, Sprite?, Animation?) -> Unit {
    override fun invoke(
        name: String,
        sprite: Sprite?,
        animation: Animation?,
    ) {
        selectedItemNameState.value = name
        selectedSpriteState.value = sprite
        selectedAnimationState.value = animation
        // Selecting an animation restarts it, paused, at tick zero; a sprite selection leaves the
        // tick count and the playing state untouched.
        if (animation != null) {
            animationTickState.value = 0L
            animation.reset()
            isPlayingState.value = false
        }
    }
}
