/*
 * Compose screen that asks for a licence activation code, shows the current licence state and lets
 * the user continue once a code is accepted. Its state lives in remembered values: the typed code,
 * the last message, whether an activation succeeded, and the days left. The change and submit
 * handlers receive these states along with the LicenseManager, and the screen reads them back. The
 * status card's validity and expiry are re-read from LicenseManager whenever the success flag
 * changes. The buttons at the bottom depend on that flag and on whether an onContinue callback was
 * given.
 */
package com.nordavik.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.nordavik.license.LicenseManager

/**
 * The licence gate: status card, activation code field and activate button. After a successful
 * activation a continue button calls [onLicenseValidated]. With [showRemainingTime] the screen warns
 * of the days left, and [onContinue], when given, lets the user go on without a code.
 */
@Composable
fun ActivationScreen(
    licenseManager: LicenseManager,
    onLicenseValidated: () -> Unit,
    showRemainingTime: Boolean,
    onContinue: (() -> Unit)? = null
) {
    // Scope bound to this composition and handed to the submit handler. Coroutines started in it
    // are cancelled when the screen leaves the composition.
    val coroutineScope = rememberCoroutineScope()
    // Shared by the Scaffold's SnackbarHost and the submit handler.
    val snackbarHostState = remember { SnackbarHostState() }
    val activationCode = remember { mutableStateOf("") }
    // While this is null, no message text is shown below the field.
    val activationMessage = remember { mutableStateOf<String?>(null) }
    val activationSuccess = remember { mutableStateOf(false) }
    // Read once when the screen enters composition. After that it changes only through writes to
    // this state, which the submit handler receives.
    val daysRemaining = remember { mutableStateOf(licenseManager.getDaysRemaining()) }

    // Read again after an activation, so the status card shows the extended expiry.
    val isValid = remember(activationSuccess.value) { licenseManager.isLicenseValid() }
    // Both values are keyed on the success flag, so a flip from false to true reruns the two
    // LicenseManager calls.
    val expiryDate = remember(activationSuccess.value) { licenseManager.getExpiryDateFormatted() }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Shows the hourglass when warning about the remaining days and the padlock when
            // activation is required.
            Text(
                text = if (showRemainingTime) "⏳" else "🔒",
                style = MaterialTheme.typography.displayLarge
            )

            // The title follows the same showRemainingTime switch as the icon above.
            Text(
                text = if (showRemainingTime) "Your license expires soon" else "Activation Required",
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            // With showRemainingTime and 5 days left, this reads "5 days left. Enter an activation
            // code to extend your license."
            Text(
                text = if (showRemainingTime) {
                    "${daysRemaining.value} days left. Enter an activation code to extend your license."
                } else {
                    "Enter an activation code to keep playing."
                },
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )

            // The card colours follow the status text of LicenseStatusContent.
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = when {
                        // Order matters here. An invalid licence takes the error colour even with
                        // days left. A valid one with 7 or fewer days (for example 5) gets the
                        // fixed warning colour, and one with 8 or more gets the primary container.
                        !isValid -> MaterialTheme.colorScheme.errorContainer
                        daysRemaining.value <= 7 -> Color(0xFFFFF3E0)
                        else -> MaterialTheme.colorScheme.primaryContainer
                    }
                )
            ) {
                // Gets the daysRemaining state itself rather than its current value.
                LicenseStatusContent(
                    isValid = isValid,
                    expiryDate = expiryDate,
                    daysRemaining = daysRemaining
                )
            }

            // Each keystroke goes through the handler, which also receives the message and success
            // states.
            OutlinedTextField(
                value = activationCode.value,
                onValueChange = ActivationCodeChangeHandler(activationCode, activationMessage, activationSuccess),
                label = { Text("Activation code") },
                placeholder = { Text("NONO-XXXX-XXXX") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Characters,
                    imeAction = ImeAction.Done
                )
            )

            // The colour comes from the success flag, so a message left by a failed attempt shows
            // in the error colour.
            activationMessage.value?.let { message ->
                Text(
                    text = message,
                    color = if (activationSuccess.value) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center
                )
            }

            // Disabled while the code is blank, so this button never invokes the handler with an
            // empty or spaces-only field.
            Button(
                onClick = ActivationSubmitHandler(
                    licenseManager = licenseManager,
                    coroutineScope = coroutineScope,
                    activationCode = activationCode,
                    activationSuccess = activationSuccess,
                    daysRemaining = daysRemaining,
                    activationMessage = activationMessage,
                    snackbarHostState = snackbarHostState
                ),
                enabled = activationCode.value.isNotBlank(),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
            ) {
                Text("Activate")
            }

            // After a success, the Continue button replaces the without-code button. Without a
            // success and with no onContinue, neither button is shown.
            if (activationSuccess.value) {
                Button(
                    onClick = onLicenseValidated,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Continue")
                }
            } else if (onContinue != null) {
                OutlinedButton(
                    onClick = onContinue,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Continue without code")
                }
            }

            Text(
                text = "Contact the developer to get a new activation code",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
        }
    }
}
