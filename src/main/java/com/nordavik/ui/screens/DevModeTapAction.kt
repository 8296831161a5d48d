package com.nordavik.ui.screens

import android.content.SharedPreferences
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.nordavik.ui.viewmodels.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DevModeTapAction(
    private val prefs: SharedPreferences,
    private val viewModel: MainViewModel,
    private val coroutineScope: CoroutineScope,
    private val devModeTapCount: MutableState<Int>,
    private val devModeEnabled: MutableState<Boolean>,
    private val snackbarHostState: SnackbarHostState,
) : () -> Unit {
    /**
     * Each call is one tap. Seven taps within two seconds of the first tap of a run toggle dev
     * mode in either direction; further taps of that run change nothing.
     */
    override fun invoke() {
        devModeTapCount.value++
        
        when {
            devModeTapCount.value == 7 && !devModeEnabled.value -> {
                devModeEnabled.value = true
                // apply() writes asynchronously, so the flag survives restarts without blocking
                // the tap handler.
                prefs.edit().putBoolean("dev_mode_enabled", true).apply()
                viewModel.updateDevMode(true)
                coroutineScope.launch {
                    showDevModeEnabledSnackbar(snackbarHostState)
                }
            }
            devModeTapCount.value == 7 && devModeEnabled.value -> {
                // Disable dev mode when it is already enabled
                devModeEnabled.value = false
                prefs.edit().putBoolean("dev_mode_enabled", false).apply()
                viewModel.updateDevMode(false)
                coroutineScope.launch {
                    showDevModeDisabledSnackbar(snackbarHostState)
                }
            }
        }
        
        // Reset tap count after 2 seconds
        coroutineScope.launch {
            // Every tap starts its own timer, so the earliest pending timer zeroes the count two
            // seconds after the run began.
            resetDevModeTapCount(devModeTapCount)
        }
    }
}
