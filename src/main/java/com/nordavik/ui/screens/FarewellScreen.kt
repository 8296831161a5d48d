/*
 * Shows the screen a user sees once their pet has gone: one randomly chosen farewell headline and
 * story, a fixed explanation, and a button to start over. Pressing the button flips a local flag
 * that brings up PetNameDialog. Confirming a name there hands it to onStartNewPet and then hides
 * the dialog again. The only state held here is that flag and the remembered message pick, so
 * everything else is redrawn from constants on each recomposition.
 */
package com.nordavik.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.nordavik.ui.components.PetNameDialog

/**
 * TopAppBar is marked experimental in Material 3, so this opt-in lets the function use it without
 * the compiler reporting an experimental API error.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FarewellScreen(
    onStartNewPet: (String) -> Unit
) {
    // Starts false, so the screen first appears without the dialog. The Start New Pet button is
    // the only place that sets it true, and a confirmed name is the only place that clears it.
    var showNameDialog by remember { mutableStateOf(false) }

    // Funny and light farewell messages
    val messages = listOf(
        "Gone to Find Better WiFi" to "Your pet left to search for a place with better internet connection. They promised to text... probably.",
        "Joined the Circus" to "Your pet ran away to become a circus performer. They're probably juggling fire now. Or napping. Probably napping.",
        "Became a Crypto Millionaire" to "Your pet invested in meme coins and is now too rich to hang out with you. They said 'HODL' and left.",
        "Eloped with a Roomba" to "Your pet fell in love with a vacuum cleaner and they've gone to start a new life together. It's complicated.",
        "Went Back to School" to "Your pet realized they needed to work on themselves. They're pursuing a degree in Advanced Belly Rubs.",
        "Left to 'Find Themselves'" to "Your pet went on a spiritual journey. Last seen meditating in a WiFi dead zone.",
        "Relocated to the Cloud" to "Your pet said physical form was too limiting and uploaded their consciousness to the internet.",
        "Joined a Band" to "Your pet left to tour with their garage band. They play the triangle. It's very avant-garde.",
        "Started a Startup" to "Your pet is now CEO of a tech startup. They're disrupting the pet food industry. They ghosted you.",
        "Moved to the Countryside" to "Your pet said city life was too stressful. They're now raising chickens and making artisanal cheese.",
        "Became a Influencer" to "Your pet got 10 followers on social media and decided to pursue a career in content creation. Fame changed them.",
        "Ran Away with the Mailman" to "Your pet and the delivery person hit it off. They're probably drinking coffee somewhere right now."
    )

    // Select a random message
    val randomMessage = remember { messages.random() }

    // The messages list is rebuilt on every recomposition, but the pick is wrapped in remember, so
    // the same pair stays on screen while this composable remains in composition. Leaving
    // composition and coming back can show a different pair. Scaffold's paddingValues are applied
    // before the extra 24dp so the column starts below the top bar instead of under it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Farewell") }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Broken heart emoji
            Text(
                text = "💔",
                style = MaterialTheme.typography.displayLarge,
                modifier = Modifier.padding(bottom = 24.dp)
            )

            // Farewell message
            Text(
                text = randomMessage.first,
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(bottom = 16.dp)
            )

            // Detailed message in a card
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 32.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surfaceVariant
                )
            ) {
                // Uses the second element of the same remembered pair as the headline. The story
                // therefore always matches the title above it, for example the circus headline
                // with its circus story.
                Text(
                    text = randomMessage.second,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(20.dp)
                )
            }

            // Why the pet left
            Text(
                text = "Your pet left because they felt too neglected. Don't worry though - you can start fresh with a new friend!",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(bottom = 32.dp)
            )

            // Start new pet button
            Button(
                onClick = { showNameDialog = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary
                )
            ) {
                // The button only opens the naming dialog; no new pet is started until a name is
                // confirmed there.
                Text("Start New Pet")
            }

            // Fixed 16dp gap between the full-width 56dp button and the tip text below it.
            Spacer(modifier = Modifier.height(16.dp))

            // Tip text
            Text(
                text = "This time, remember to set your active hours and check in regularly!",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
        }
    }

    // Placed after the Scaffold rather than inside its column, so it is composed only while the
    // flag is true and is not laid out with the screen content.
    if (showNameDialog) {
        // The entered name goes to onStartNewPet exactly as the dialog reports it. The flag is
        // cleared only after that call, so the dialog closes once the caller has been told about
        // the new name.
        PetNameDialog(
            onDismiss = { },
            onConfirm = { name ->
                onStartNewPet(name)
                showNameDialog = false
            },
            title = "Name Your New Pet",
            message = "Give your new pet a name!"
        )
    }
}
