/*
 * Click handler that selects tab index 0 and sets isPlaying to false, so switching tabs always
 * stops playback.
 */
package com.nordavik.ui.screens

import androidx.compose.runtime.MutableState

class SelectSpritesTabOnClick(
    private val selectedTab: MutableState<Int>,
    private val isPlaying: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        selectedTab.value = 0
        isPlaying.value = false
    }
}
