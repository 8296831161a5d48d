/*
 * Rewinds playback: it zeroes the tick counter and resets the selected animation, and it leaves
 * the animation alone when none is selected.
 */
package com.nordavik.ui.screens

import androidx.compose.runtime.MutableState
import com.nordavik.glyph.sprites.Animation

internal class ResetAnimationLambda(
    private val animationTickState: MutableState<Long>,
    private val selectedAnimationState: MutableState<Animation?>,
) : () -> Unit {
    override fun invoke() {
        animationTickState.value = 0L
        selectedAnimationState.value?.reset()
    }
}
