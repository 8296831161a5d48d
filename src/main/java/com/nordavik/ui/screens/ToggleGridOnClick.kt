/*
 * Click handler that inverts the shared showGrid state on each tap.
 */
package com.nordavik.ui.screens

import androidx.compose.runtime.MutableState

class ToggleGridOnClick(
    private val showGrid: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showGrid.value = !showGrid.value
    }
}
