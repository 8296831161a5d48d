package com.nordavik.ui

import android.Manifest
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.core.content.ContextCompat
import com.nordavik.license.LicenseManager
import com.nordavik.ui.theme.NordaVikTheme
import com.nordavik.work.TickWorker
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : ComponentActivity() {

    /**
     * The launcher is created as a property so it is registered before the activity starts, which
     * AndroidX requires; registering later throws.
     */
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { _ ->
        // The permission result is not used
    }

    companion object {
        const val PREFS_NAME = "NordaVikPrefs"
        const val PREF_THEME_MODE = "theme_mode" // "system", "light", "dark"
        const val PREF_LOCK_ROTATION = "lock_rotation"
        const val PREF_KEEP_SCREEN_ON = "keep_screen_on"
        const val PREF_FIRST_LAUNCH = "first_launch"
    }

    @Inject
    lateinit var licenseManager: LicenseManager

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
            var themeMode by remember { 
                // Read once per composition; later changes arrive through the listener below.
                mutableStateOf(context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString(PREF_THEME_MODE, "system") ?: "system")
            }
            
            // Listen for theme changes
            DisposableEffect(Unit) {
                val prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                    if (key == PREF_THEME_MODE) {
                        // Only theme changes update state, and writing the state recomposes with
                        // the new theme without recreating the activity.
                        themeMode = prefs.getString(PREF_THEME_MODE, "system") ?: "system"
                    }
                }
                prefs.registerOnSharedPreferenceChangeListener(listener)
                // Unregistering on dispose stops a composition that has left from receiving
                // updates. The local listener reference keeps it alive while registered, since
                // SharedPreferences holds listeners weakly.
                onDispose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
            }
            
            // Any value other than "light" or "dark", including the "system" default, follows the
            // device setting.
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
        // Re-applied on every resume so display settings changed elsewhere take effect on return.
        applyDisplaySettings()
    }
    
    override fun onPause() {
        super.onPause()
    }
    
    private fun requestNotificationPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
    
    fun applyDisplaySettings() {
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        
        // Lock rotation to portrait
        val lockRotation = prefs.getBoolean(PREF_LOCK_ROTATION, true)
        requestedOrientation = if (lockRotation) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        
        // Keep screen on
        val keepScreenOn = prefs.getBoolean(PREF_KEEP_SCREEN_ON, true)
        // Both settings default to on. The flag is cleared explicitly because window flags persist
        // until removed.
        if (keepScreenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
