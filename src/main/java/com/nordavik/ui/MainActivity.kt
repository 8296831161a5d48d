/*
 * Hosts the app's single Compose tree: the activity requests notification permission, applies
 * stored display preferences, schedules periodic ticks and then renders a theme chosen from a
 * stored preference. Licensing gates the content: NordaVikAppWithLicense shows an activation
 * screen until the license is valid, optionally a trial warning, and only then NordaVikApp.
 * NordaVikApp picks the explosion, farewell or home screen from the pet stage exposed by
 * MainViewModel, and on first launch chains a one-time dialog into a pet-name dialog. Theme,
 * rotation, screen-on and first-launch values all live in one private SharedPreferences file read
 * by both the activity and the composables.
 */
package com.nordavik.ui

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.nordavik.data.models.PetStage
import com.nordavik.license.LicenseManager
import com.nordavik.ui.components.PetNameDialog
import com.nordavik.ui.screens.ActivationScreen
import com.nordavik.ui.screens.ExplosionScreen
import com.nordavik.ui.screens.FarewellScreen
import com.nordavik.ui.screens.HomeScreen
import com.nordavik.ui.theme.NordaVikTheme
import com.nordavik.ui.viewmodels.MainViewModel
import com.nordavik.work.TickWorker
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity reaches STARTED; launching it later from onCreate is therefore allowed.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { _ ->
        // The permission result is not used
    }

    /**
     * NordaVikApp reads the same file and the first-launch key through literal strings, so
     * renaming a value here needs the matching change there.
     */
    companion object {
        const val PREFS_NAME = "NordaVikPrefs"
        const val PREF_THEME_MODE = "theme_mode" // "system", "light", "dark"
        const val PREF_LOCK_ROTATION = "lock_rotation"
        const val PREF_KEEP_SCREEN_ON = "keep_screen_on"
        const val PREF_FIRST_LAUNCH = "first_launch"
    }

    /**
     * Filled by Hilt field injection during onCreate; reading it before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var licenseManager: LicenseManager

    /**
     * Display settings and tick scheduling run before setContent, so orientation and the screen-on
     * flag are in place before the first frame.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Request notification permission
        requestNotificationPermission()
        
        // Apply display settings
        applyDisplaySettings()
        
        // Schedule periodic ticks
        TickWorker.scheduleTicks(this)
        
        // Transparent window background
        window.setBackgroundDrawableResource(android.R.color.transparent)
        
        setContent {
            val context = this@MainActivity
            // getString can return null, so the elvis falls back to "system", the same default
            // used when the key is absent.
            var themeMode by remember { 
                mutableStateOf(context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString(PREF_THEME_MODE, "system") ?: "system")
            }
            
            // Listen for theme changes
            DisposableEffect(Unit) {
                // Keyed on Unit, so the listener is registered once while this composition lives
                // and is unregistered in onDispose.
                val prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                // Only the theme key updates state; rotation and screen-on changes are not
                // observed here and take effect through applyDisplaySettings in onResume.
                val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                    if (key == PREF_THEME_MODE) {
                        themeMode = prefs.getString(PREF_THEME_MODE, "system") ?: "system"
                    }
                }
                prefs.registerOnSharedPreferenceChangeListener(listener)
                onDispose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
            }
            
            // Any stored value other than "light" or "dark", including "system" or an unexpected
            // string, follows the system dark setting.
            val isDarkTheme = when (themeMode) {
                "light" -> false
                "dark" -> true
                else -> isSystemInDarkTheme()
            }
            
            NordaVikTheme(
                darkTheme = isDarkTheme
            ) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    NordaVikAppWithLicense(licenseManager = licenseManager)
                }
            }
        }
    }
    
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so changes to the rotation or screen-on preferences made while the
        // activity was paused take effect on return.
        applyDisplaySettings()
    }
    
    override fun onPause() {
        super.onPause()
    }
    
    /**
     * The permission dialog is launched only when the permission is not already granted.
     */
    private fun requestNotificationPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
    
    /**
     * Both preferences default to true, so with nothing stored the activity is locked to portrait
     * and the screen is kept on.
     */
    fun applyDisplaySettings() {
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        
        // Lock rotation to portrait
        val lockRotation = prefs.getBoolean(PREF_LOCK_ROTATION, true)
        // UNSPECIFIED hands orientation back to the system and sensor.
        requestedOrientation = if (lockRotation) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        
        // Keep screen on
        val keepScreenOn = prefs.getBoolean(PREF_KEEP_SCREEN_ON, true)
        if (keepScreenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}

/**
 * App wrapper که چک licensing را انجام می‌دهد
 */
@Composable
fun NordaVikAppWithLicense(licenseManager: LicenseManager) {
    // چک license در شروع
    val isLicensed = remember { mutableStateOf(licenseManager.isLicenseValid()) }
    // Read once and remembered, so the day count does not refresh while this composable stays in
    // the composition.
    val daysRemaining = remember { licenseManager.getDaysRemaining() }
    
    // نمایش warning برای روزهای آخر trial
    val showWarning = remember { 
        // The warning needs a valid license and 1 to 7 days left: 5 days with a valid license
        // shows it, while 0 or 8 days skip straight to the app.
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
            // Both activating and continuing only hide the warning; isLicensed is already true
            // here, so the next recomposition falls through to NordaVikApp.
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
    // hiltViewModel resolves the ViewModel from the current ViewModelStoreOwner, so recompositions
    // reuse the same instance.
    val viewModel: MainViewModel = hiltViewModel()
    val context = LocalContext.current
    val sharedPrefs = remember {
        // These literals must match MainActivity.PREFS_NAME and PREF_FIRST_LAUNCH for both sides
        // to see the same values.
        context.getSharedPreferences("NordaVikPrefs", Context.MODE_PRIVATE)
    }
    
    val isFirstLaunch = remember { 
        // Defaults to true, so an install with no stored value shows the first-launch dialog.
        mutableStateOf(sharedPrefs.getBoolean("first_launch", true))
    }
    val showNameDialog = remember { mutableStateOf(false) }
    // While petState or its pet is null, neither stage flag is true and HomeScreen is shown.
    val petState by viewModel.petState.collectAsStateWithLifecycle()
    
    // Show different screens based on pet stage
    val isLeaving = petState?.pet?.stage == PetStage.LEAVING
    val isExploded = petState?.pet?.stage == PetStage.EXPLODED
    
    when {
        // Exploded is tested before leaving; both terminal screens hand the entered name to
        // restartPet.
        isExploded -> {
            val feedCount = petState?.pet?.consecutiveFeedCount ?: 100
            ExplosionScreen(
                feedCount = feedCount,
                onStartNewPet = { name ->
                    viewModel.restartPet(name)
                }
            )
        }
        isLeaving -> {
            FarewellScreen(
                onStartNewPet = { name ->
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
        // Drawn after the stage screen, so it sits on top of it; onDismissRequest does nothing, so
        // only the two buttons close it.
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                FilledTonalButton(
                    onClick = {
                        // Try to open the Nothing toys manager
                        val intent = Intent().apply {
                            // An explicit component intent aimed at another app's activity; when
                            // that app is absent, startActivity throws and the catch lets the flow
                            // continue.
                            component = ComponentName(
                                "com.taltato.thirdparty",
                                "com.taltato.thirdparty.matrix.toys.manager.ToysManagerActivity"
                            )
                        }
                        try {
                            // Any exception is swallowed, so the preference write and the switch
                            // to the name dialog below always run.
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
        // Shown only after either first-launch button sets the flag; onDismiss does nothing, so it
        // stays until a name is confirmed and passed to createPetWithName.
        PetNameDialog(
            onDismiss = {},
            onConfirm = { name ->
                viewModel.createPetWithName(name)
                showNameDialog.value = false
            }
        )
    }
}
