/*
 * Compose dialog that collects a pet name through a text field with a suggestion button and a
 * confirm button that hands the trimmed text to the caller. The typed name lives in one remembered
 * state: the field reads and writes it, the trailing icon receives it, and the confirm button
 * reads it both for its enabled flag and for the value it passes on.
 */
package com.nordavik.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp

/**
 * Names offered by the suggestion button next to the name field.
 */
private val suggestedPetNames = listOf(
    "Noki", "Pixel", "Nono", "Blip", "Mochi", "Byte", "Pebble", "Zuzu", "Glim", "Tofu"
)

/**
 * Asks for a pet name. The confirm button passes the trimmed name to [onConfirm] and is enabled only
 * while the field holds more than blanks. [onDismiss] runs when the dialog is dismissed from outside.
 */
@Composable
fun PetNameDialog(
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
    title: String = "Name Your Pet",
    message: String = "Give your pet a name!"
) {
    // Starts empty each time the dialog enters composition. The state object itself, not its
    // value, goes to the trailing icon, so the icon shares the field's state.
    val petName = remember { mutableStateOf("") }

    // No dismiss button is given. Because enabled is tied to isNotBlank, a name of only spaces
    // such as "   " keeps Confirm disabled, while " Noki " is passed on as "Noki".
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(
                    text = message,
                    style = MaterialTheme.typography.bodyMedium
                )
                // singleLine keeps the name on one line. Words capitalization only sets the
                // keyboard's shift and does not change text that is already typed.
                OutlinedTextField(
                    value = petName.value,
                    onValueChange = { petName.value = it },
                    label = { Text("Name") },
                    singleLine = true,
                    trailingIcon = {
                        PetNameDialogIconButton(suggestedNames = suggestedPetNames, petName = petName)
                    },
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Words,
                        imeAction = ImeAction.Done
                    ),
                    modifier = Modifier.fillMaxWidth()
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onConfirm(petName.value.trim()) },
                enabled = petName.value.isNotBlank()
            ) {
                Text("Confirm")
            }
        }
    )
}
