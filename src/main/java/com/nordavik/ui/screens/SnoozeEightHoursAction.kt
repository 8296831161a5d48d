/*
 * Snoozes notifications for eight hours, marks the UI snoozed with a fixed remaining label, and
 * shows a confirmation snackbar.
 */
package com.nordavik.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.nordavik.notifications.NotificationSnoozeManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Snooze for 8 hours
 */
internal class SnoozeEightHoursAction(
    private val snoozeManager: NotificationSnoozeManager,
    private val coroutineScope: CoroutineScope,
    private val isSnoozedState: MutableState<Boolean>,
    private val snoozeRemainingState: MutableState<String>,
    private val snackbarHostState: SnackbarHostState
) : () -> Unit {
    override fun invoke() {
        snoozeManager.snooze8Hours()
        isSnoozedState.value = true
        // Set directly rather than read back from the manager.
        snoozeRemainingState.value = "8h"
        // Launched so invoke returns while the snackbar suspends.
        coroutineScope.launch {
            showSnoozeEightHoursSnackbar(snackbarHostState)
        }
    }
}
