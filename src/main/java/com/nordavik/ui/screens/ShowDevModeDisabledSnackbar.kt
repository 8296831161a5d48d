/*
 * Shows the disabled notice, suspending until the snackbar is dismissed.
 */
package com.nordavik.ui.screens

import androidx.compose.material3.SnackbarHostState

internal suspend fun showDevModeDisabledSnackbar(
    snackbarHostState: SnackbarHostState,
) {
    snackbarHostState.showSnackbar("Developer mode disabled")
}
