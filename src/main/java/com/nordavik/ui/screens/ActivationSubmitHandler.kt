/*
 * Submits the current activation code to LicenseManager and writes each handled result into the
 * shared screen states. Success refreshes the remaining days and expiry text, clears the code and
 * shows a snackbar, while Invalid and AlreadyUsed only set a failure message.
 */
package com.nordavik.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.nordavik.license.LicenseManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ActivationSubmitHandler(
    private val licenseManager: LicenseManager,
    private val coroutineScope: CoroutineScope,
    private val activationCode: MutableState<String>,
    private val activationSuccess: MutableState<Boolean>,
    private val daysRemaining: MutableState<Int>,
    private val activationMessage: MutableState<String?>,
    private val snackbarHostState: SnackbarHostState
) : () -> Unit {
    override fun invoke() {
        when (val result = licenseManager.activateWithCode(activationCode.value)) {
            is LicenseManager.ActivationResult.Success -> {
                activationSuccess.value = true
                // These values are read after activation so they reflect the extended license.
                daysRemaining.value = licenseManager.getDaysRemaining()
                activationMessage.value = "License extended to ${licenseManager.getExpiryDateFormatted()}"
                // This direct write does not go through ActivationCodeChangeHandler, so the
                // success message set above stays visible.
                activationCode.value = ""
                // showSnackbar suspends until the snackbar is dismissed, so it runs in a launched
                // coroutine instead of blocking this non-suspending call.
                coroutineScope.launch {
                    snackbarHostState.showSnackbar("License activated successfully!")
                }
            }
            is LicenseManager.ActivationResult.Invalid -> {
                activationSuccess.value = false
                activationMessage.value = "Invalid activation code"
            }
            is LicenseManager.ActivationResult.AlreadyUsed -> {
                activationSuccess.value = false
                activationMessage.value = "This code has already been used"
            }
        }
    }
}
