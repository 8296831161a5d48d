/*
 * A (Boolean) -> Unit callback that mirrors the override-DND choice into Compose state and the
 * snooze manager.
 */
package com.nordavik.ui.screens

import androidx.compose.runtime.MutableState
import com.nordavik.notifications.NotificationSnoozeManager

/**
 * Toggle override system DND
 */
internal class OverrideSystemDndToggle(
    private val snoozeManager: NotificationSnoozeManager,
    private val overrideSystemDndState: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // Writing this state recomposes whatever reads it.
        overrideSystemDndState.value = enabled
        snoozeManager.setOverrideSystemDnd(enabled)
    }
}
