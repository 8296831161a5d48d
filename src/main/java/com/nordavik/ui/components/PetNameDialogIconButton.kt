/*
 * Shows a refresh icon button whose click runs a PetNameSuggestionAction built from the caller's
 * suggested names and pet name state.
 */
package com.nordavik.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun PetNameDialogIconButton(
    suggestedNames: List<String>,
    petName: MutableState<String>,
) {
    // The action is rebuilt on each recomposition, and the icon has a null description, so screen
    // readers get no label.
    IconButton(
        onClick = PetNameSuggestionAction(suggestedNames = suggestedNames, petName = petName),
        content = { Icon(imageVector = Icons.Default.Refresh, contentDescription = null) },
    )
}
