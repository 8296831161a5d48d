/*
 * Suspends until the snackbar is dismissed, so callers run it inside a launched coroutine.
 */
package com.nordavik.ui.screens

import androidx.compose.material3.SnackbarHostState

/**
 * Show snackbar for snooze 8 hours
 */
internal suspend fun showSnoozeEightHoursSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar(
        message = "Snoozed for 8 hours"
    )
}
