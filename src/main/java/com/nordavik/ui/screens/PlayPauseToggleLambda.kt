/*
 * Flips the playing flag. Starting playback also resets the tick counter to zero, while pausing
 * leaves the counter as it is.
 */
package com.nordavik.ui.screens

import androidx.compose.runtime.MutableState

internal class PlayPauseToggleLambda(
    private val isPlayingState: MutableState<Boolean>,
    private val animationTickState: MutableState<Long>,
) : () -> Unit {
    override fun invoke() {
        isPlayingState.value = !isPlayingState.value
        if (isPlayingState.value) {
            animationTickState.value = 0L
        }
    }
}
