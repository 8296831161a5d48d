/*
 * Renders a game-over screen for a pet that, as its texts say, exploded from too much food, with
 * one title and message picked at random from a fixed set. feedCount only feeds into the text of
 * some messages. onStartNewPet receives whatever name the user confirms. A single local flag,
 * showNameDialog, links the two parts: the button sets it to show the naming dialog, and
 * confirming the dialog reports the name and clears it.
 */
package com.nordavik.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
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
 * feedCount is only interpolated into message strings and never checked. For example, 10 gives
 * "that 9th meal" and "by 1000%", while 0 gives "-1th" and "0%".
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExplosionScreen(
    feedCount: Int,
    onStartNewPet: (String) -> Unit
) {
    // remember keeps this flag across recompositions, so pressing the button survives the redraw
    // it causes. It is not saved across activity recreation, so the dialog closes if that happens.
    var showNameDialog by remember { mutableStateOf(false) }
    
    // Fun explosion-themed messages
    val explosionMessages = listOf(
        "Pop Goes the Nono!" to "You fed me $feedCount times in a row. I am no longer a pet. I am a legend... and scattered atoms.",
        "From Pet to Confetti" to "Too much love? No such thing! Just kidding. I'm literally everywhere now.",
        "The Big Boop" to "In my final moments, I regret nothing. Except maybe that ${feedCount - 1}th meal.",
        "Nono No More" to "I lived fast, ate faster, and went out with a bang. Literally.",
        "Dust to Dust, Snack to Snack" to "They say you are what you eat. I ate everything. Now I am everything. And nothing.",
        "The Fluffsplosion" to "My love for food was infinite. My stomach was not. Do the math.",
        "Gone with the Wind (and Crumbs)" to "I didn't overeat. I merely... exceeded my physical form's capacity for existence.",
        "A Star is Borked" to "Like a supernova, I collapsed under my own mass. Mostly snack mass.",
        "The Great Unbuckening" to "Belt? What belt? I transcended belts. I transcended EVERYTHING.",
        "Poof! There It Isn't" to "$feedCount meals in a row. A new record! Also my last record. Worth it.",
        "Scattered to the Cosmos" to "I became one with the universe. The very, very full universe.",
        "Rest in Pieces" to "Don't cry because it's over. Cry because you'll never find all the pieces.",
        "Maximum Capacity Exceeded" to "Warning: Pet exceeded recommended food intake by ${feedCount * 100}%. System failure.",
        "The Nom-pocalypse" to "They called it impossible. They said 'no one can eat that much.' I proved them wrong.",
        "Critical Food Overload" to "Initiating emergency food dispersal... across the entire room.",
        "Achieved Final Form" to "This isn't even my final... wait, yes it is. This was definitely my final form."
    )
    
    // remember has no keys, so the pair is picked once when the screen enters composition and
    // stays fixed afterwards, including when the dialog flag flips. The list above is rebuilt on
    // every recomposition, but the kept pair holds the strings built with the feedCount from the
    // first composition. A later feedCount change does not alter the shown text.
    val (title, message) = remember { explosionMessages.random() }
    
    // The top bar always shows the same "Game Over!" heading, while the randomly chosen title
    // appears in the body below.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Game Over!") },
                colors = TopAppBarDefaults.topAppBarColors()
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
            // Explosion emoji
            Text(
                text = "💥",
                style = MaterialTheme.typography.displayLarge,
                modifier = Modifier.padding(bottom = 24.dp)
            )
            
            // Title
            Text(
                text = title,
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(bottom = 16.dp)
            )
            
            // Fun message
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 32.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surfaceVariant
                )
            ) {
                // This body text is the second half of the chosen pair and is centred inside the
                // surfaceVariant card, separate from the plain educational line below it.
                Text(
                    text = message,
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(20.dp)
                )
            }
            
            // Educational message
            Text(
                text = "Your pet exploded from too much food! Maybe try a more balanced diet next time?",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(bottom = 32.dp)
            )
            
            // Start New Pet Button
            Button(
                onClick = { showNameDialog = true },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary
                )
            ) {
                Text("New Pet Coming Soon!")
            }
            
            // This fixed gap keeps the pro-tip line from sitting directly against the 56dp button.
            Spacer(modifier = Modifier.height(16.dp))
            
            // Encouragement
            Text(
                text = "Pro tip: Pets need more than just food. Try playing and cleaning too!",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
        }
    }
    
    // Name input dialog
    if (showNameDialog) {
        // The dialog is emitted after the Scaffold and only while the flag is true, so the screen
        // stays composed underneath it. Pressing the button does not start a new pet by itself;
        // that happens only here on confirm. onStartNewPet runs before the flag is cleared, so the
        // caller gets the name while the dialog is still showing. The empty onDismiss leaves the
        // flag set, so confirming is the only way this code hides the dialog.
        PetNameDialog(
            onDismiss = { /* Can't dismiss - must name new pet */ },
            onConfirm = { name ->
                onStartNewPet(name)
                showNameDialog = false
            },
            title = "Name Your New Pet",
            message = "Give your new pet a name!"
        )
    }
}
