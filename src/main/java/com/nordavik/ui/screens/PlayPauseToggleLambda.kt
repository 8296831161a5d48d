package com.nordavik.ui.screens

import androidx.compose.runtime.MutableState

internal class PlayPauseToggleLambda(
    private val isPlayingDelegate: MutableState<Boolean>,
    private val animationTickDelegate: MutableState<Long>,
) : () -> Unit {
    /**
     * Toggles playback.
     */
    override fun invoke() {
        isPlayingDelegate.value = !isPlayingDelegate.value
        if (isPlayingDelegate.value) {
            // Starting playback rewinds the tick to 0. Pausing keeps the current tick.
            animationTickDelegate.value = 0L
        }
    }
}
