/*
 * Callback that hides the developer screen by setting showDeveloper to false, as
 * DeveloperCloseAction does.
 */
package com.nordavik.ui.screens

import androidx.compose.runtime.MutableState

internal class HideDeveloperAction(
    private val showDeveloper: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeveloper.value = false
    }
}
