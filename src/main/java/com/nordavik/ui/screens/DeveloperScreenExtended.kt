/*
 * Compose debug screen that shows the glyph matrix info from MainViewModel, toggles the 13x13
 * matrix simulation and forces the pet into any stage. It reads three flows of the view model and
 * sends changes back through its setter and its debug method. Apart from scroll positions, it
 * keeps no state of its own.
 */
package com.nordavik.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.nordavik.data.models.PetStage
import com.nordavik.ui.viewmodels.MainViewModel

/**
 * Developer screen: the detected glyph matrix, the 13x13 simulation, and a direct change of the
 * pet's stage.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DeveloperScreenExtended(onClose: () -> Unit) {
    // hiltViewModel() returns the MainViewModel of the nearest ViewModelStoreOwner, so this screen
    // works on the same instance as any other caller that uses that owner.
    val viewModel: MainViewModel = hiltViewModel()
    // Each flow is collected only while the lifecycle is at least STARTED.
    val petState by viewModel.petState.collectAsStateWithLifecycle()
    val matrixInfo by viewModel.matrixInfo.collectAsStateWithLifecycle()
    val simulateSmallMatrix by viewModel.simulateSmallMatrix.collectAsStateWithLifecycle()

    // The back arrow only calls onClose; leaving the screen is up to the caller.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Developer", style = MaterialTheme.typography.titleMedium) },
                navigationIcon = {
                    IconButton(onClick = onClose) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Glyph matrix", style = MaterialTheme.typography.titleMedium)
                    Text(matrixInfo)
                    // Passes the collected flag and a reference to the setter, so the switch
                    // position comes from the view model's flow rather than from local state.
                    SettingSwitchRow("Simulate 13×13 matrix", simulateSmallMatrix, viewModel::setSimulateSmallMatrix)
                }
            }
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A null anywhere along petState, pet or stage shows "-".
                    Text("Pet stage: ${petState?.pet?.stage?.name ?: "-"}", style = MaterialTheme.typography.titleMedium)
                    // Scrolls sideways because the row holds one button per stage and may be wider
                    // than the screen.
                    Row(
                        modifier = Modifier.horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // entries lists the constants in declaration order. Each click sends its
                        // stage to debugChangePetStage, and that includes the pet's current stage.
                        PetStage.entries.forEach { stage ->
                            OutlinedButton(onClick = { viewModel.debugChangePetStage(stage) }) { Text(stage.name) }
                        }
                    }
                }
            }
        }
    }
}
