/*
 * Renders a row of status chips for one pet state: a pulsing error-coloured chip when the pet is
 * sick, a translucent chip while it sleeps, and a counting chip when there is poop. Each chip
 * appears only when its own condition holds, so the row can be empty. The class keeps the state
 * passed at construction and draws from it each time it is invoked inside composition.
 */
package com.nordavik.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.nordavik.engine.PetEngine

internal class PetStatusChipsContent(
    private val petState: PetEngine.PetState
) {
    /**
     * Chips appear in the fixed order sick, sleeping, poop, spaced six dp apart; every chip has a
     * no-op click handler and no border, so they act only as indicators.
     */
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            if (petState.isSick) {
                // The transition is remembered only while the sick branch is composed, so the
                // pulse restarts from its start whenever the pet becomes sick again.
                val sickPulse = rememberInfiniteTransition()
                // Scale moves from 1.0 to 1.1 over 600 ms and back again in reverse, so one full
                // grow-and-shrink cycle takes 1.2 seconds.
                val sickScale by sickPulse.animateFloat(
                    initialValue = 1.0f,
                    targetValue = 1.1f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(600),
                        repeatMode = RepeatMode.Reverse
                    ),
                    label = "sick_pulse"
                )
                AssistChip(
                    onClick = {},
                    label = { Text("Sick") },
                    modifier = Modifier.scale(sickScale),
                    colors = AssistChipDefaults.assistChipColors(
                        containerColor = MaterialTheme.colorScheme.error,
                        labelColor = MaterialTheme.colorScheme.onError
                    ),
                    border = null
                )
            }
            if (petState.pet.sleeping) {
                AssistChip(
                    onClick = {},
                    label = { Text("Sleeping") },
                    colors = AssistChipDefaults.assistChipColors(
                        containerColor = MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.5f)
                    ),
                    border = null
                )
            }
            // Shown only for a positive count; a count of 3 reads "Poop x3".
            if (petState.poopCount > 0) {
                AssistChip(
                    onClick = {},
                    label = { Text("Poop x${petState.poopCount}") },
                    colors = AssistChipDefaults.assistChipColors(
                        containerColor = Color(0xFF8D6E63).copy(alpha = 0.3f)
                    ),
                    border = null
                )
            }
        }
    }
}
