/*
 * Reports a failed pet restart as a message carrying the exception's text.
 */
package com.nordavik.ui.viewmodels

suspend fun MainViewModel.restartPetFailure(e: Exception) {
            addMessage("Error starting new pet: ${e.message}")
}
