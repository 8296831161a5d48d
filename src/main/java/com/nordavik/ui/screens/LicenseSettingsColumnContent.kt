/*
 * Draws the beta-license section of a settings column: a status card, an activation-code form and,
 * in developer mode, a list of upcoming codes. It reads the days remaining, expiry text and
 * validity from `LicenseManager` when the content first composes. It then keeps the typed code,
 * the message under the field and a success flag in local remembered state. Pressing Activate
 * passes the code to `activateWithCode` and turns the result into that message and, on success, a
 * snackbar launched on the given scope. Compose re-renders the developer list whenever the view
 * model's `devModeEnabled` flow emits.
 */
package com.nordavik.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.nordavik.license.LicenseManager
import com.nordavik.ui.viewmodels.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The `ColumnScope` receiver lets the caller place this block inside its own column. The coroutine
 * scope and snackbar host are needed because `showSnackbar` suspends and cannot run directly from
 * click handlers.
 */
@Composable
fun ColumnScope.LicenseSettingsColumnContent(
    viewModel: MainViewModel,
    licenseManager: LicenseManager,
    coroutineScope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    context: Context
) {
                                    // The padded inner column spaces every child 12dp apart, so
                                    // dividers and messages need no spacers of their own.
                                    Column(
                                        modifier = Modifier.padding(16.dp),
                                        verticalArrangement = Arrangement.spacedBy(12.dp)
                                    ) {
                                        Text("Beta License", style = MaterialTheme.typography.titleMedium)

                                        // `remember` has no keys, so these three lookups run once
                                        // when the section enters composition. Only
                                        // `daysRemaining` is a var, and the activate handler
                                        // reassigns it. `expiryDate` and `isValid` keep their
                                        // first values while the section stays composed.
                                        var daysRemaining by remember { mutableStateOf(licenseManager.getDaysRemaining()) }
                                        val expiryDate = remember { licenseManager.getExpiryDateFormatted() }
                                        val isValid = remember { licenseManager.isLicenseValid() }

                                        // License status card — color reflects expiry severity
                                        val cardColor = when {
                                            !isValid -> MaterialTheme.colorScheme.errorContainer
                                            daysRemaining <= 7 -> androidx.compose.ui.graphics.Color(0xFFFFF3E0) // orange tint
                                            else -> MaterialTheme.colorScheme.primaryContainer
                                        }
                                        Card(
                                            colors = CardDefaults.cardColors(containerColor = cardColor)
                                        ) {
                                            Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                                Row(verticalAlignment = Alignment.CenterVertically) {
                                                    Text(
                                                        if (isValid) "ACTIVE" else "EXPIRED",
                                                        fontWeight = FontWeight.Bold
                                                    )
                                                    Spacer(modifier = Modifier.width(8.dp))
                                                    // The template reads `daysRemaining`, so this line
                                                    // recomposes with the new count after a successful
                                                    // activation.
                                                    Text(
                                                        "$daysRemaining days remaining",
                                                        style = MaterialTheme.typography.bodySmall,
                                                        color = MaterialTheme.colorScheme.onSurfaceVariant
                                                    )
                                                }
                                                Text(
                                                    "Expires: $expiryDate",
                                                    style = MaterialTheme.typography.labelSmall,
                                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                                )
                                            }
                                        }

                                        // Activation code entry
                                        var codeInput by remember { mutableStateOf("") }
                                        // `codeError` holds whichever message shows under the
                                        // field, including the success text. `codeSuccess` only
                                        // chooses the colour that message is drawn in.
                                        var codeError by remember { mutableStateOf<String?>(null) }
                                        var codeSuccess by remember { mutableStateOf(false) }

                                        OutlinedTextField(
                                            value = codeInput,
                                            onValueChange = {
                                                codeInput = it.uppercase()
                                                codeError = null
                                                codeSuccess = false
                                            },
                                            label = { Text("Activation code") },
                                            placeholder = { Text("ABCDE-FGHIJ-KLMNO") },
                                            singleLine = true,
                                            modifier = Modifier.fillMaxWidth(),
                                            keyboardOptions = KeyboardOptions(
                                                capitalization = KeyboardCapitalization.Characters,
                                                imeAction = ImeAction.Done
                                            )
                                        )

                                        // Unlike typing, the programmatic reset of `codeInput`
                                        // after success does not call `onValueChange`. The success
                                        // message stays visible until the user types again.
                                        if (codeError != null) {
                                            Text(
                                                codeError!!,
                                                color = if (codeSuccess) MaterialTheme.colorScheme.primary
                                                        else MaterialTheme.colorScheme.error,
                                                style = MaterialTheme.typography.bodySmall
                                            )
                                        }

                                        // This only checks length, not format. For example,
                                        // "ABCDE-FGHIJ-KL" is exactly 14 characters and enables
                                        // the button, and the placeholder's full form is 17.
                                        // Validation itself is left to `activateWithCode`.
                                        val codeReady = codeInput.length >= 14  // enough chars typed

                                        FilledTonalButton(
                                            onClick = {
                                                val result = licenseManager.activateWithCode(codeInput)
                                                if (result is LicenseManager.ActivationResult.Success) {
                                                    // Setting the success flag before the message makes
                                                    // the text render in the primary colour instead of
                                                    // the error colour.
                                                    codeSuccess = true
                                                    codeError = "Activation successful! ✓"
                                                    // Refresh days remaining by re-reading
                                                    daysRemaining = licenseManager.getDaysRemaining()
                                                    // The launched lambda reads `daysRemaining` after it
                                                    // was reassigned above, so the snackbar shows the
                                                    // updated count.
                                                    coroutineScope.launch { snackbarHostState.showSnackbar("Beta activated — $daysRemaining days remaining.") }
                                                    // Clearing the field drops its length to 0, which
                                                    // also disables the button until a new code of at
                                                    // least 14 characters is typed.
                                                    codeInput = ""
                                                } else {
                                                    // Only `AlreadyUsed` gets its own message. Any other
                                                    // non-success result is reported as an invalid code,
                                                    // and `codeSuccess` stays false so the text is drawn
                                                    // in the error colour.
                                                    codeError = if (result is LicenseManager.ActivationResult.AlreadyUsed) "This code has already been used" else "Invalid activation code"
                                                }
                                            },
                                            modifier = Modifier.fillMaxWidth(),
                                            enabled = codeReady
                                        ) { Text("Activate") }

                                        Text(
                                            "Contact the developer to get a new activation code",
                                            style = MaterialTheme.typography.bodySmall,
                                            color = MaterialTheme.colorScheme.onSurfaceVariant
                                        )

                                        // Developer Mode — only visible when devMode is on
                                        val devModeEnabled by viewModel.devModeEnabled.collectAsStateWithLifecycle()
                                        // `collectAsStateWithLifecycle` collects only while the
                                        // lifecycle is at least started. Turning developer mode on
                                        // or off adds or removes this whole block on the next
                                        // recomposition.
                                        if (devModeEnabled) {
                                            HorizontalDivider()
                                            Text(
                                                "Developer: Upcoming Codes",
                                                style = MaterialTheme.typography.labelMedium,
                                                color = MaterialTheme.colorScheme.tertiary
                                            )
                                            // With no key, the three entries are generated once
                                            // per composition of this block. Turning developer
                                            // mode off and back on removes the block and composes
                                            // it again, which generates them anew.
                                            val upcoming = remember { licenseManager.generateUpcomingCodes(3) }
                                            // Each entry is destructured into a label and a code
                                            // string. The label is drawn on the left and the code
                                            // on the right, with `SpaceBetween` pushing them
                                            // apart.
                                            upcoming.forEach { (label, codeVal) ->
                                                Row(
                                                    modifier = Modifier.fillMaxWidth(),
                                                    horizontalArrangement = Arrangement.SpaceBetween,
                                                    verticalAlignment = Alignment.Top
                                                ) {
                                                    Text(label, style = MaterialTheme.typography.bodySmall)
                                                    Text(
                                                        codeVal,
                                                        style = MaterialTheme.typography.bodySmall,
                                                        fontWeight = FontWeight.Bold,
                                                        modifier = Modifier.clickable {
                                                            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                                            // The first argument is only the clip's user-visible
                                                            // label; the copied content is `codeVal`.
                                                            cm.setPrimaryClip(ClipData.newPlainText("Nordavik Code", codeVal))
                                                            coroutineScope.launch { snackbarHostState.showSnackbar("Code copied: $codeVal") }
                                                        }
                                                    )
                                                }
                                            }
                                        }
                                    }
}
