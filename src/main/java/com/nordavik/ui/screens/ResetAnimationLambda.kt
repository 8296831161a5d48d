package com.nordavik.ui.screens

import androidx.compose.runtime.MutableState
import com.nordavik.glyph.sprites.Animation

internal class ResetAnimationLambda(
    private val animationTickDelegate: MutableState<Long>,
    private val selectedAnimationDelegate: MutableState<Animation?>,
) : () -> Unit {
    /**
     * Rewinds the tick to 0 and resets the selected animation, if there is one. With none
     * selected, only the tick changes.
     */
    override fun invoke() {
        animationTickDelegate.value = 0L
        selectedAnimationDelegate.value?.reset()
    }
}
