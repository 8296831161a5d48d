/*
 * Click handler that sets the selected tab index to 1 and stops playback by setting isPlaying to
 * false.
 */
package com.nordavik.ui.screens

import androidx.compose.runtime.MutableState

class SelectAnimationsTabOnClick(
    private val selectedTab: MutableState<Int>,
    private val isPlaying: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        selectedTab.value = 1
        isPlaying.value = false
    }
}
