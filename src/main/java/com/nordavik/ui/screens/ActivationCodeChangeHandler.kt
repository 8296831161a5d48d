/*
 * Cleans up typed activation code text into shared state and drops any earlier activation result,
 * so editing after a submit shows no stale message.
 */
package com.nordavik.ui.screens

import androidx.compose.runtime.MutableState

class ActivationCodeChangeHandler(
    private val activationCode: MutableState<String>,
    private val activationMessage: MutableState<String?>,
    private val activationSuccess: MutableState<Boolean>
) : (String) -> Unit {
    /**
     * Uppercasing runs first and truncation last, so the 20-character cap counts only the kept
     * characters: "ab c!" becomes "ABC".
     */
    override fun invoke(input: String) {
        // Keep only letters, digits and dashes, at most 20 characters
        activationCode.value = input.uppercase().filter { c -> c.isLetterOrDigit() || c == '-' }.take(20)
        activationMessage.value = null
        activationSuccess.value = false
    }
}
