/*
 * Shows the enabled notice, suspending until the snackbar is dismissed.
 */
package com.nordavik.ui.screens

import androidx.compose.material3.SnackbarHostState

internal suspend fun showDevModeEnabledSnackbar(
    snackbarHostState: SnackbarHostState,
) {
    snackbarHostState.showSnackbar("Developer mode enabled")
}
