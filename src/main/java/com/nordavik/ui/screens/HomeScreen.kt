/*
 * Compose home screen that turns MainViewModel's flows into the pet's main view: the glyph matrix
 * preview, status chips, five vital bars, the care buttons, weather and the world view, plus timed
 * messages. Data comes in through five collected flows and goes out through the view model's
 * triggerAction and dismissMessage; the only local state is whether settings are open. The
 * preview's grid side is the square root of the buffer length, truncated, so 169 entries give 13
 * and 625 give 25. The private badge and action-grid composables below are used only by
 * HomeScreen.
 */
package com.nordavik.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.nordavik.engine.PetEngine
import com.nordavik.ui.components.VirtualGlyphDisplay
import com.nordavik.ui.components.WeatherDisplay
import com.nordavik.ui.components.WorldView
import com.nordavik.ui.viewmodels.MainViewModel
import kotlinx.coroutines.delay
import kotlin.math.sqrt

/**
 * How long each view-model message stays on screen before it is dismissed.
 */
private const val MESSAGE_DURATION_MS = 4_000L

/**
 * The home screen: glyph matrix preview, status chips, vitals, care buttons, weather and the world
 * map, with the view model's messages at the bottom. The settings icon shows SettingsScreen in its
 * place until that screen navigates back. [onPetPet] runs after the Pet button's action is sent.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    viewModel: MainViewModel,
    onPetPet: () -> Unit
) {
    // While this is true, SettingsScreen replaces the whole screen, and the early return skips
    // everything below, so none of the flows are collected until onNavigateBack sets it back to
    // false. It uses remember, not rememberSaveable, so it resets to false when the activity is
    // recreated.
    var showSettings by remember { mutableStateOf(false) }
    if (showSettings) {
        SettingsScreen(viewModel = viewModel, onNavigateBack = { showSettings = false })
        return
    }

    val petState by viewModel.petState.collectAsStateWithLifecycle()
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val glyphBuffer by viewModel.glyphBuffer.collectAsStateWithLifecycle()
    val worldObjects by viewModel.worldObjects.collectAsStateWithLifecycle()
    val weatherState by viewModel.weatherState.collectAsStateWithLifecycle()
    // Local copy so the compiler can smart-cast it after null checks, which a delegated property
    // does not allow.
    val state = petState

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        // Falls back to the app name until the first pet state arrives.
                        Text(state?.pet?.name ?: "NordaVik")
                        if (state != null) {
                            // Names are lowercased and their first letter raised, so a constant
                            // named ADULT shows as Adult.
                            Text(
                                text = "${state.pet.stage.name.lowercase().replaceFirstChar { it.uppercase() }} · " +
                                    state.actualMood.name.lowercase().replaceFirstChar { it.uppercase() },
                                style = MaterialTheme.typography.labelMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                },
                actions = {
                    IconButton(onClick = { showSettings = true }) {
                        Icon(imageVector = Icons.Default.Settings, contentDescription = "Settings")
                    }
                }
            )
        },
        snackbarHost = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Each message stacks as its own snackbar with its own timer.
                for (message in uiState.messages) {
                    // Keying by id ties the effect to the message rather than its position, so
                    // removing an earlier message neither restarts nor cancels a later message's
                    // timer.
                    key(message.id) {
                        // Runs once per message. If the message leaves the list before the 4 s are
                        // up, this effect is cancelled and dismissMessage is not called.
                        LaunchedEffect(Unit) {
                            delay(MESSAGE_DURATION_MS)
                            viewModel.dismissMessage(message.id)
                        }
                        Snackbar(modifier = Modifier.padding(horizontal = 16.dp)) {
                            Text(message.text)
                        }
                    }
                }
            }
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The buffer holds 169 entries while the 13x13 simulation is on, 625 otherwise.
            VirtualGlyphDisplay(
                buffer = glyphBuffer,
                worldObjects = worldObjects,
                modifier = Modifier.fillMaxWidth(),
                petStage = state?.pet?.stage,
                petMood = state?.actualMood,
                gridSize = sqrt(glyphBuffer.size.toDouble()).toInt()
            )

            if (state != null) {
                // The chips show while the pet is sick, asleep or has at least one poop, and they
                // animate in and out as that changes. PetStatusChipsContent(state) returns content
                // that is then invoked with this AnimatedVisibilityScope as its receiver.
                AnimatedVisibility(visible = state.isSick || state.pet.sleeping || state.poopCount > 0) {
                    PetStatusChipsContent(state)(this)
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Equal weights give each of the five badges a fifth of the row's width.
                    AnimatedStatBadge("Hunger", state.vitals.hunger, Modifier.weight(1f))
                    AnimatedStatBadge("Energy", state.vitals.energy, Modifier.weight(1f))
                    AnimatedStatBadge("Clean", state.vitals.cleanliness, Modifier.weight(1f))
                    AnimatedStatBadge("Happy", state.vitals.happiness, Modifier.weight(1f))
                    AnimatedStatBadge("Health", state.vitals.health, Modifier.weight(1f))
                }
            }

            // Shown even before the pet state loads. With a null state, sleeping is false, so the
            // toggle reads Sleep.
            CompactActionGrid(
                sleeping = state?.pet?.sleeping == true,
                onAction = viewModel::triggerAction,
                onPetPet = onPetPet
            )

            WeatherDisplay(weatherState = weatherState)

            // Gets the view model's engine directly, together with a state that may be null.
            WorldView(worldEngine = viewModel.worldEngine, state = state)
        }
    }
}

/**
 * One vital: its name, its value and a bar that moves to a new value instead of jumping.
 */
@Composable
private fun AnimatedStatBadge(label: String, value: Int, modifier: Modifier = Modifier) {
    // Animates from the last shown value to the new one. The number text shows the target at once,
    // and only the bar follows the animation.
    val animatedValue = animateIntAsState(targetValue = value, label = label)
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        Text(label, style = MaterialTheme.typography.labelSmall, textAlign = TextAlign.Center)
        Text("$value", style = MaterialTheme.typography.titleMedium)
        // Receives the animated State object rather than a value read here.
        LinearProgressIndicator(
            progress = AnimatedStatBadgeProgress(animatedValue),
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * The care buttons in two rows of four. Every click goes through [onAction], that is
 * MainViewModel.triggerAction with its cooldowns.
 */
@Composable
private fun CompactActionGrid(
    sleeping: Boolean,
    onAction: (PetEngine.Action) -> Unit,
    onPetPet: () -> Unit
) {
    // Created once so the Pet entry can run petAction first and then onPetPet, in that order.
    val petAction = PetAction(onAction)
    // Each entry pairs an action with its label and click handler. The action itself is used only
    // for the button's weight, and the last label switches to Wake while the pet sleeps.
    val rows: List<List<Triple<PetEngine.Action, String, () -> Unit>>> = listOf(
        listOf(
            Triple(PetEngine.Action.Feed, "Feed", FeedAction(onAction)),
            Triple(PetEngine.Action.Snack, "Snack", SnackAction(onAction)),
            Triple(PetEngine.Action.Play, "Play", PlayAction(onAction)),
            Triple(PetEngine.Action.Pet, "Pet", { petAction(); onPetPet() })
        ),
        listOf(
            Triple(PetEngine.Action.Clean, "Clean", CleanAction(onAction)),
            Triple(PetEngine.Action.Wash, "Wash", WashAction(onAction)),
            Triple(PetEngine.Action.Medicate, "Medicate", MedicateAction(onAction)),
            Triple(PetEngine.Action.SleepToggle, if (sleeping) "Wake" else "Sleep", SleepToggleAction(onAction))
        )
    )
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        for (row in rows) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                for ((action, label, onClick) in row) {
                    // Each button's width is its weight's share of the row's total weight.
                    FilledTonalButton(
                        onClick = onClick,
                        modifier = Modifier.weight(CompactActionGridWeight(action)),
                        contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp)
                    ) {
                        // maxLines = 1 keeps a long label such as Medicate from wrapping inside a
                        // narrow button.
                        Text(label, maxLines = 1)
                    }
                }
            }
        }
    }
}
