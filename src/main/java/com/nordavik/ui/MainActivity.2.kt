package com.nordavik.ui

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.nordavik.data.models.PetStage
import com.nordavik.license.LicenseManager
import com.nordavik.ui.components.PetNameDialog
import com.nordavik.ui.screens.ActivationScreen
import com.nordavik.ui.screens.ExplosionScreen
import com.nordavik.ui.screens.FarewellScreen
import com.nordavik.ui.screens.HomeScreen
import com.nordavik.ui.viewmodels.MainViewModel

/**
 * App wrapper که چک licensing را انجام می‌دهد
 */
@Composable
fun NordaVikAppWithLicense(licenseManager: LicenseManager) {
    // چک license در شروع
    val isLicensed = remember { mutableStateOf(licenseManager.isLicenseValid()) }
    // This is read once, so it does not update while this composable stays in the composition.
    val daysRemaining = remember { licenseManager.getDaysRemaining() }
    
    // نمایش warning برای روزهای آخر trial
    val showWarning = remember { 
        // The warning shows only for a valid license with 1 to 7 days left. For example, 7 days
        // shows it and 8 days skips it.
        mutableStateOf(daysRemaining in 1..7 && isLicensed.value) 
    }
    
    when {
        // اگر license منقضی شده -> فقط صفحه activation
        !isLicensed.value -> {
            // showWarning was computed once with isLicensed false, so after activation it stays
            // false and the app opens straight to NordaVikApp.
            ActivationScreen(
                licenseManager = licenseManager,
                onLicenseValidated = {
                    isLicensed.value = true
                },
                showRemainingTime = false
            )
        }
        
        // اگر trial در حال پایان است -> warning + دکمه ادامه
        showWarning.value -> {
            // Both callbacks only clear the warning, so either one leads to the normal app branch.
            ActivationScreen(
                licenseManager = licenseManager,
                onLicenseValidated = {
                    showWarning.value = false
                },
                showRemainingTime = true,
                onContinue = {
                    showWarning.value = false
                }
            )
        }
        
        // همه چیز OK -> اجرای عادی app
        else -> {
            NordaVikApp()
        }
    }
}

@Composable
fun NordaVikApp() {
    val viewModel: MainViewModel = hiltViewModel()
    val context = LocalContext.current
    val sharedPrefs = remember {
        context.getSharedPreferences("NordaVikPrefs", android.content.Context.MODE_PRIVATE)
    }
    
    val isFirstLaunch = remember { 
        // A missing key counts as a first launch. Either dialog button clears it.
        mutableStateOf(sharedPrefs.getBoolean("first_launch", true))
    }
    val showNameDialog = remember { mutableStateOf(false) }
    val petState by viewModel.petState.collectAsStateWithLifecycle()
    
    // Show different screens based on pet stage
    val isEaring = petState?.pet?.stage == com.nordavik.data.models.PetStage.LEAVING
    val isExploded = petState?.pet?.stage == com.nordavik.data.models.PetStage.EXPLODED
    
    when {
        isExploded -> {
            // Falls back to 100 when petState or pet is null.
            val feedCount = petState?.pet?.consecutiveFeedCount ?: 100
            ExplosionScreen(
                feedCount = feedCount,
                onRestart = { name ->
                    viewModel.restartPet(name)
                }
            )
        }
        isEaring -> {
            FarewellScreen(
                onRestart = { name ->
                    viewModel.restartPet(name)
                }
            )
        }
        else -> {
            HomeScreen(
                viewModel = viewModel,
                onPetPet = {}
            )
        }
    }
    
    // Show first-launch dialog
    if (isFirstLaunch.value) {
        // onDismissRequest is empty, so tapping outside or pressing back does not close the
        // dialog. Only the two buttons end it.
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                FilledTonalButton(
                    onClick = {
                        // Try to open the Nothing toys manager
                        val intent = Intent().apply {
                            component = ComponentName(
                                "com.taltato.thirdparty",
                                "com.taltato.thirdparty.matrix.toys.manager.ToysManagerActivity"
                            )
                        }
                        try {
                            // startActivity throws if the named component is not installed.
                            // Catching it lets the first-launch flag still be saved and the name
                            // dialog still open.
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            // If the toys manager is not found, just continue
                        }
                        sharedPrefs.edit().putBoolean("first_launch", false).apply()
                        isFirstLaunch.value = false
                        showNameDialog.value = true
                    }
                ) {
                }
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        sharedPrefs.edit().putBoolean("first_launch", false).apply()
                        isFirstLaunch.value = false
                        showNameDialog.value = true
                    }
                ) {
                }
            },
            title = {
            },
            text = {
            }
        )
    }
    
    // Show pet name dialog after the first-launch dialog
    if (showNameDialog.value) {
        // onDismiss does nothing, so only a confirmed name closes this dialog. first_launch is
        // already saved as false, so if the app closes before confirming, neither dialog returns
        // on the next launch.
        PetNameDialog(
            onDismiss = {},
            onConfirm = { name ->
                viewModel.createPetWithName(name)
                showNameDialog.value = false
            }
        )
    }
}
