/*
 * Snoozes notifications until tomorrow, sets the snoozed flag in Compose state, and shows a
 * confirmation snackbar; unlike the eight-hour action it leaves any remaining-time label
 * untouched.
 */
package com.nordavik.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.nordavik.notifications.NotificationSnoozeManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Snooze until tomorrow
 */
internal class SnoozeUntilTomorrowAction(
    private val snoozeManager: NotificationSnoozeManager,
    private val coroutineScope: CoroutineScope,
    private val isSnoozedState: MutableState<Boolean>,
    private val snackbarHostState: SnackbarHostState
) : () -> Unit {
    override fun invoke() {
        snoozeManager.snoozeUntilTomorrow()
        isSnoozedState.value = true
        // Launched so invoke returns while the snackbar suspends.
        coroutineScope.launch {
            showSnoozeUntilTomorrowSnackbar(snackbarHostState)
        }
    }
}
