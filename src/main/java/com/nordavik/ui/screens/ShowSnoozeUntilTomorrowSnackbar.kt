package com.nordavik.ui.screens

import androidx.compose.material3.SnackbarHostState

/**
 * Show snackbar for snooze until tomorrow
 */
internal suspend fun showSnoozeUntilTomorrowSnackbar(snackbarHostState: SnackbarHostState) {
    // Suspends until dismissed, so callers launch it rather than wait on it.
    snackbarHostState.showSnackbar(
        message = "Snoozed until tomorrow"
    )
}
