/*
 * Builds the settings screen as a scrolling column of cards inside a Scaffold with a back-arrow
 * top bar and one snackbar host shared by all cards. Shared preferences, the snooze manager and
 * the license manager are obtained once and handed to the card composables, together with one
 * coroutine scope and the snackbar state. Snooze state lives here: it is polled every 30 seconds
 * and also updated through callbacks from the snooze card. Three flags, set only from the
 * developer card, open full-screen dialogs, and each dialog's dismiss action and surface receive
 * that same flag.
 */
package com.nordavik.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.nordavik.license.LicenseManager
import com.nordavik.notifications.NotificationSnoozeManager
import com.nordavik.ui.viewmodels.MainViewModel
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.delay

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    viewModel: MainViewModel,
    onNavigateBack: () -> Unit
) {
    val context = LocalContext.current
    // remember keeps one preferences handle across recompositions, and every card that takes prefs
    // reads and writes this same file.
    val prefs = remember { context.getSharedPreferences("NordaVikPrefs", Context.MODE_PRIVATE) }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // Hilt EntryPoint for NotificationSnoozeManager and LicenseManager
    val entryPoint = remember {
        // Looking up through the application context binds the entry point to the application
        // component rather than this activity, and remember avoids repeating the lookup on each
        // recomposition.
        EntryPointAccessors.fromApplication(
            context.applicationContext,
            SettingsEntryPoint::class.java
        )
    }
    val snoozeManager = remember {
        entryPoint.notificationSnoozeManager()
    }
    val licenseManager = remember {
        entryPoint.licenseManager()
    }

    // Snooze state
    var isSnoozed by remember { mutableStateOf(snoozeManager.isSnoozed()) }
    // Each initial value is read from the manager on first composition. After that it changes only
    // through the polling loop or the snooze card's callbacks.
    var snoozeRemaining by remember { mutableStateOf(snoozeManager.getSnoozeRemainingFormatted()) }
    // Unlike the other two values, this one is not polled, so it changes only through
    // onOverrideSystemDndChange.
    var overrideSystemDnd by remember { mutableStateOf(snoozeManager.shouldOverrideSystemDnd()) }

    // Update snooze state periodically (non-blocking)
    LaunchedEffect(Unit) {
        // Keyed on Unit, the effect starts once when the screen enters composition and is
        // cancelled when it leaves, which ends this otherwise endless loop.
        while (true) {
            isSnoozed = snoozeManager.isSnoozed()
            snoozeRemaining = snoozeManager.getSnoozeRemainingFormatted()
            // delay suspends instead of blocking. The remaining-time text can therefore lag the
            // manager by up to 30 seconds unless the snooze card pushes a fresh value sooner.
            delay(30_000) // Update every 30 seconds
        }
    }


    // Test screen states
    val showGlyphTest = remember { mutableStateOf(false) }
    // These stay as MutableState objects rather than delegated vars, so the whole holder can be
    // passed to the dismiss actions and surfaces below.
    val showGlyphDebug = remember { mutableStateOf(false) }
    val showDeveloperScreen = remember { mutableStateOf(false) }

    // The Scaffold padding is applied before verticalScroll so content starts below the top bar.
    // The inner 16.dp then insets the cards.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Settings") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(
                            Icons.Default.ArrowBack,
                            contentDescription = "Back",
                            tint = MaterialTheme.colorScheme.onBackground
                        )
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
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
                petCard(viewModel, prefs)
            }

            Card(modifier = Modifier.fillMaxWidth()) {
                notificationCard(viewModel, prefs, snackbarHostState)
            }

            Card(modifier = Modifier.fillMaxWidth()) {
                weatherCard(viewModel, prefs, scope, snackbarHostState)
            }

            // Notification Snooze
            Card(modifier = Modifier.fillMaxWidth()) {
                // Both the values and their setters are passed, so a change made in this card
                // shows at once instead of waiting for the next 30-second poll.
                snoozeControlsCard(
                    isSnoozed = isSnoozed,
                    onSnoozedChange = { isSnoozed = it },
                    snoozeRemaining = snoozeRemaining,
                    onSnoozeRemainingChange = { snoozeRemaining = it },
                    snoozeManager = snoozeManager,
                    scope = scope,
                    snackbarHostState = snackbarHostState,
                    overrideSystemDnd = overrideSystemDnd,
                    onOverrideSystemDndChange = { overrideSystemDnd = it }
                )
            }

            // Developer Mode
            val devModeEnabled by viewModel.devModeEnabled.collectAsStateWithLifecycle()
            // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED.
            // When this flag is false only the card is hidden, and a dialog whose flag is already
            // true stays open.
            if (devModeEnabled) {
                Card(modifier = Modifier.fillMaxWidth()) {
                    devModeCard(
                        viewModel,
                        onShowGlyphTestChange = { showGlyphTest.value = it },
                        onShowGlyphDebugChange = { showGlyphDebug.value = it },
                        onShowDeveloperScreenChange = { showDeveloperScreen.value = it }
                    )
                }
            }

            Card(modifier = Modifier.fillMaxWidth()) {
                aboutCard(viewModel, context, scope, snackbarHostState)
            }

            Card(modifier = Modifier.fillMaxWidth()) {
                preferencesCard(prefs, context)
            }

            Card(modifier = Modifier.fillMaxWidth()) {
                contributeCard()
            }

            Card(modifier = Modifier.fillMaxWidth()) {
                resetCard(prefs, viewModel, scope, snackbarHostState, context)
            }

            // License
            Card(modifier = Modifier.fillMaxWidth()) {
                // The license card shares the screen's scope and snackbar host, so its messages
                // appear in the same place as the other cards' messages.
                LicenseSettingsColumnContent(viewModel, licenseManager, scope, snackbarHostState, context)
            }
        }

        // Glyph test dialog (hidden by default)
        if (showGlyphTest.value) {
            // The dialog sits in the Scaffold content after the Column. usePlatformDefaultWidth =
            // false lets it span the full width, and decorFitsSystemWindows = false lets it draw
            // behind the system bars.
            Dialog(
                onDismissRequest = HideGlyphTestAction(showGlyphTest),
                properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)
            ) {
                // GlyphTestSurface(showGlyphTest) yields a composable lambda, and the trailing ()
                // invokes it here.
                GlyphTestSurface(showGlyphTest)()
            }
        }

        // Glyph Debug Panel (separate dialog)
        if (showGlyphDebug.value) {
            // The debug panel is a separate dialog with its own flag, so it opens and closes
            // independently of the glyph test dialog.
            Dialog(
                onDismissRequest = HideGlyphDebugAction(showGlyphDebug),
                properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)
            ) {
                GlyphDebugSurface(showGlyphDebug)()
            }
        }

        // Developer Screen Dialog
        if (showDeveloperScreen.value) {
            // The same full-screen properties are used here, and closing goes through
            // HideDeveloperAction holding showDeveloperScreen.
            Dialog(
                onDismissRequest = HideDeveloperAction(showDeveloperScreen),
                properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)
            ) {
                DeveloperSurface(showDeveloperScreen)()
            }
        }
    }
}
