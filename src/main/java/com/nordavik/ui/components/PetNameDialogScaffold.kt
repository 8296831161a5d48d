package com.nordavik.ui.components

// SCAFFOLD (temporary, replaced by issue 8): signatures only, so that the rest of the app compiles.

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun PetNameDialog(
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
    title: String = "",
    message: String = ""
) {
}

internal class PetNameSuggestionAction(
    private val suggestedNames: List<String>,
    private val petName: MutableState<String>
) : () -> Unit {
    override fun invoke() {
    }
}
