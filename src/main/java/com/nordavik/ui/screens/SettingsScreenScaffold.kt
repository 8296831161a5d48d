package com.nordavik.ui.screens

// SCAFFOLD (temporary, deleted by issue 9 when SettingsScreen.kt itself comes into the build).

import androidx.compose.runtime.Composable
import com.nordavik.ui.viewmodels.MainViewModel

@Composable
fun SettingsScreen(
    viewModel: MainViewModel,
    onNavigateBack: () -> Unit
) {
    androidx.compose.material3.Text("Settings scaffold")
}
