/*
 * Suspending callback that shows a snackbar naming the copied code and returns once it is
 * dismissed; it ignores the scope argument.
 */
package com.nordavik.ui.screens

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope

class CodeCopiedSnackbar(
    private val snackbarHostState: SnackbarHostState,
    private val code: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        snackbarHostState.showSnackbar("Code copied: $code")
    }
}
