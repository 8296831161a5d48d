/*
 * Validates the city typed on the settings screen and then runs the weather lookup in a coroutine
 * with an 8-second limit. Every path first hides the keyboard and clears focus. Each rejected
 * input writes a message into searchErrorState and stops there. An accepted input sets
 * isSearchingState before the launch and clears it in a finally block, so the flag marks exactly
 * one request in flight. Failures are turned into short user-facing messages, and a snackbar is
 * shown.
 */
package com.nordavik.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.nordavik.ui.viewmodels.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

internal class SettingsScreenSearchAction(
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val coroutineScope: CoroutineScope,
    private val isSearchingState: MutableState<Boolean>,
    private val cityInputState: MutableState<String>,
    private val searchErrorState: MutableState<String?>,
    private val snackbarHostState: SnackbarHostState,
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        keyboardController?.hide()
        focusManager.clearFocus()

        // A search already running makes this a no-op, so repeated taps cannot launch parallel
        // requests.
        if (isSearchingState.value) {
            return
        }

        val input = cityInputState.value.trim()
        // Runs of whitespace collapse to one space, so "  New   York " becomes "New York" (8
        // characters) before the length checks.
        val sanitizedCity = input.replace(Regex("\\s+"), " ")

        if (sanitizedCity.isEmpty()) {
            searchErrorState.value = "Please enter a city name"
            return
        }

        if (sanitizedCity.length < 2) {
            searchErrorState.value = "City name too short"
            return
        }

        if (sanitizedCity.length > 100) {
            searchErrorState.value = "City name too long"
            return
        }

        // Accepts letters in any script plus space, hyphen, apostrophe, comma and period; the
        // {2,100} bound repeats the length checks above.
        val cityPattern = Regex("^[\\p{L}\\s\\-',\\.]{2,100}$")
        if (!cityPattern.matches(sanitizedCity)) {
            searchErrorState.value = "Invalid characters in city name"
            return
        }

        isSearchingState.value = true
        searchErrorState.value = null

        coroutineScope.launch {
            try {
                // A null result covers both the 8000 ms timeout and a null return from
                // fetchWeatherResult, and both show the timeout message.
                val result = withTimeoutOrNull(8000L) {
                    fetchWeatherResult(viewModel, sanitizedCity)
                }
                if (result == null) {
                    searchErrorState.value = "Request timed out. Please try again."
                }
            } catch (e: Exception) {
                val errorMessage = e.message
                // The first matching substring wins, e.g. "City Oslo not found" takes the first
                // branch; a null message falls through to else.
                val userFriendlyError = when {
                    errorMessage?.contains("City") == true && errorMessage.contains("not found") -> "City not found. Try a different name."
                    errorMessage?.contains("timed out", ignoreCase = true) == true -> "Request timed out. Please try again."
                    errorMessage?.contains("network", ignoreCase = true) == true -> "Network error. Check your connection."
                    errorMessage?.contains("Invalid characters") == true -> "Invalid characters in city name"
                    errorMessage?.contains("too short") == true -> "City name too short"
                    errorMessage?.contains("too long") == true -> "City name too long"
                    else -> "Failed to get weather: ${e.message}"
                }
                searchErrorState.value = userFriendlyError
                // showSnackbar suspends until the snackbar is dismissed, so the finally block
                // resets the flag only after that.
                snackbarHostState.showSnackbar("City saved but weather unavailable")
            } finally {
                // Runs after success, timeout, exception or cancellation, so the spinner and the
                // guard at the top of invoke never stay stuck on.
                isSearchingState.value = false
            }
        }
    }
}
