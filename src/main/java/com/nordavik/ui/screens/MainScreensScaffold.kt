package com.nordavik.ui.screens

// SCAFFOLD (temporary, replaced by issue 8): signatures only, so that the rest of the app compiles.

import androidx.compose.runtime.Composable
import com.nordavik.license.LicenseManager
import com.nordavik.ui.viewmodels.MainViewModel

@Composable
fun ActivationScreen(
    licenseManager: LicenseManager,
    onLicenseValidated: () -> Unit,
    showRemainingTime: Boolean,
    onContinue: (() -> Unit)? = null
) {
    androidx.compose.material3.Text("ActivationScreen scaffold")
}

@Composable
fun HomeScreen(
    viewModel: MainViewModel,
    onPetPet: () -> Unit
) {
    androidx.compose.material3.Text("HomeScreen scaffold")
}
