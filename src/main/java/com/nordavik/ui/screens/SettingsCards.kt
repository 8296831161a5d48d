/*
 * Builds the settings screen's cards, each a titled column from SettingsCardColumn. Most cards
 * seed local Compose state once from SharedPreferences or the view model's current value. Each
 * change callback then updates that state first and passes the new value on to prefs, the view
 * model or MainActivity. Search, snooze, developer-mode and link taps are handed to action objects
 * built with the state holders they write. CallbackState lets those objects write hoisted values
 * (a value plus its callback) as if they were MutableState.
 */
package com.nordavik.ui.screens

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.nordavik.R
import com.nordavik.glyph.NordaVikToyService
import com.nordavik.notifications.NotificationSnoozeManager
import com.nordavik.ui.MainActivity
import com.nordavik.ui.viewmodels.MainViewModel
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The pet and its active hours, the hours in which its needs decay. */
@Composable
internal fun petCard(viewModel: MainViewModel, prefs: SharedPreferences) {
    // Collected only while the lifecycle is at least started; null until the view model has a pet
    // state.
    val petState by viewModel.petState.collectAsStateWithLifecycle()
    SettingsCardColumn("Pet") {
        // While petState or its pet is null, the card shows only its title.
        petState?.pet?.let { pet ->
            Text("${pet.name} · ${pet.stage.name}")
            // Hours wrap around midnight; the engine reads a start after the end as crossing it.
            HourStepper("Active from", pet.activeHoursStart) { viewModel.updateActiveHours(it, pet.activeHoursEnd) }
            // Each stepper sends the full pair, taking the other hour unchanged from the pet as
            // last emitted.
            HourStepper("Active until", pet.activeHoursEnd) { viewModel.updateActiveHours(pet.activeHoursStart, it) }
        }
    }
}

/** Haptics, glyph brightness and weather on the glyph; each starts from the value its readers use. */
@Composable
internal fun notificationCard(viewModel: MainViewModel, prefs: SharedPreferences, snackbarHostState: SnackbarHostState) {
    // Tied to this composition: snackbars still pending are cancelled when the card leaves the
    // screen.
    val scope = rememberCoroutineScope()
    // remember reads the preference only on first composition, so a later write by other code is
    // not seen here until the card is composed anew.
    var hapticsEnabled by remember { mutableStateOf(prefs.getBoolean("haptics_enabled", true)) }
    // The stored value is an int out of MAX_BRIGHTNESS, turned into the slider's fraction; a
    // stored value equal to MAX_BRIGHTNESS gives 1.0, shown as 100%.
    var brightness by remember {
        mutableStateOf(prefs.getInt("glyph_brightness", NordaVikToyService.DEFAULT_BRIGHTNESS) / NordaVikToyService.MAX_BRIGHTNESS.toFloat())
    }
    // Read by the display service when it starts; the view model only passes it to a running one.
    var weatherOnGlyph by remember { mutableStateOf(prefs.getBoolean("weather_on_glyph", false)) }
    SettingsCardColumn("Notifications & Glyph") {
        // The switch reads the local state, so it flips at once, whatever updateHaptics does with
        // the value.
        SettingSwitchRow("Haptic feedback", hapticsEnabled) {
            hapticsEnabled = it
            viewModel.updateHaptics(it)
        }
        // Follows the local switch state, so it is disabled as soon as haptics are turned off.
        OutlinedButton(onClick = viewModel::testVibration, enabled = hapticsEnabled) { Text("Test vibration") }
        // For example, a fraction of 0.456 gives 45.6, which rounds to 46%.
        Text("Glyph brightness: ${(brightness * 100).roundToInt()}%")
        // Dragging only moves local state; the view model update and the snackbar run once, on
        // release. Because the range starts at 0.01, the lowest setting shows as 1%.
        Slider(
            value = brightness,
            onValueChange = { brightness = it },
            onValueChangeFinished = {
                viewModel.updateGlyphBrightness(brightness)
                scope.launch { snackbarHostState.showSnackbar("Glyph brightness set to ${(brightness * 100).roundToInt()}%") }
            },
            valueRange = 0.01f..1f
        )
        // The preference is written before setWeatherOnGlyph, so a service that starts afterwards
        // reads the new value.
        SettingSwitchRow("Weather on Glyph", weatherOnGlyph) {
            weatherOnGlyph = it
            prefs.edit().putBoolean("weather_on_glyph", it).apply()
            viewModel.setWeatherOnGlyph(it)
        }
    }
}

/**
 * Succeeds (non-null) once the city is saved and its weather fetched; a failed fetch throws, with
 * the city already saved.
 */
internal suspend fun fetchWeatherResult(viewModel: MainViewModel, city: String): Unit = viewModel.updateWeatherCity(city)

/** Weather on or off, the weather city search and the weather it found. */
@Composable
internal fun weatherCard(viewModel: MainViewModel, prefs: SharedPreferences, scope: CoroutineScope, snackbarHostState: SnackbarHostState) {
    // Kept as State objects rather than delegated values because they are passed whole to
    // SettingsScreenSearchIcon.
    val weatherCity = viewModel.weatherCity.collectAsStateWithLifecycle()
    val weatherInfo = viewModel.weatherInfo.collectAsStateWithLifecycle()
    // Seeded once from the saved city; a later change to weatherCity does not overwrite what the
    // user has typed.
    val cityInput = remember { mutableStateOf(weatherCity.value) }
    val isSearching = remember { mutableStateOf(false) }
    // While non-null, it puts the field into its error state and shows the message below it; any
    // edit clears it.
    val searchError = remember { mutableStateOf<String?>(null) }
    // MainViewModel reads this preference when it starts, with the same default.
    var weatherEnabled by remember { mutableStateOf(prefs.getBoolean("weather_enabled", true)) }
    // The icon button and the keyboard's Search key both call this one action, so both run the
    // same search.
    val onSearch = SettingsScreenSearchAction(
        LocalSoftwareKeyboardController.current,
        LocalFocusManager.current,
        scope,
        isSearching,
        cityInput,
        searchError,
        snackbarHostState,
        viewModel
    )
    SettingsCardColumn("Weather") {
        // The switch passes the view model's saved city, not the text in the field, so turning
        // weather on does not search for an unsubmitted entry.
        SettingSwitchRow("Weather", weatherEnabled) {
            weatherEnabled = it
            viewModel.updateWeatherSettings(it, viewModel.weatherCity.value)
        }
        OutlinedTextField(
            value = cityInput.value,
            onValueChange = {
                cityInput.value = it
                searchError.value = null
            },
            label = { Text("City") },
            singleLine = true,
            isError = searchError.value != null,
            supportingText = searchError.value?.let { error -> { Text(error) } },
            trailingIcon = {
                IconButton(onClick = onSearch) { SettingsScreenSearchIcon(isSearching, weatherCity, cityInput, weatherInfo)() }
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { onSearch() }),
            modifier = Modifier.fillMaxWidth()
        )
        // Shown only while weatherInfo is non-null, and named after the saved city rather than the
        // field's text.
        weatherInfo.value?.let { info ->
            Text("${info.emoji} ${info.temperature}°C ${info.description} in ${weatherCity.value}")
        }
    }
}

/** Notification snooze: 8 hours, until tomorrow, resume, and whether the system's Do Not Disturb is overridden. */
@Composable
internal fun snoozeControlsCard(
    isSnoozed: Boolean,
    onSnoozedChange: (Boolean) -> Unit,
    snoozeRemaining: String,
    onSnoozeRemainingChange: (String) -> Unit,
    snoozeManager: NotificationSnoozeManager,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    overrideSystemDnd: Boolean,
    onOverrideSystemDndChange: (Boolean) -> Unit
) {
    // The actions write through these into the screen's own state.
    val isSnoozedState = CallbackState(isSnoozed, onSnoozedChange)
    // Reads give the values passed into this composition; writes go straight to the caller's
    // callbacks.
    val snoozeRemainingState = CallbackState(snoozeRemaining, onSnoozeRemainingChange)
    SettingsCardColumn("Notification Snooze") {
        Text(
            when {
                !isSnoozed -> "Notifications are on"
                // Reached when snoozed with no remaining text, for example after "Until tomorrow",
                // whose action is given no remaining-time state.
                snoozeRemaining.isEmpty() -> "Snoozed"
                else -> "Snoozed for $snoozeRemaining"
            }
        )
        // The 8-hour action gets both states so it can also set the remaining time; the tomorrow
        // action sets only the snoozed flag.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(
                onClick = SnoozeEightHoursAction(snoozeManager, scope, isSnoozedState, snoozeRemainingState, snackbarHostState)
            ) { Text("Snooze 8h") }
            OutlinedButton(
                onClick = SnoozeUntilTomorrowAction(snoozeManager, scope, isSnoozedState, snackbarHostState)
            ) { Text("Until tomorrow") }
        }
        // Resume clears the manager first and then both hoisted values; the empty remaining text
        // matches the plain "Snoozed" case above.
        if (isSnoozed) {
            TextButton(onClick = {
                snoozeManager.clearSnooze()
                onSnoozedChange(false)
                onSnoozeRemainingChange("")
            }) { Text("Resume notifications") }
        }
        // The toggle gets the manager and a write-through state, so the switch shows whatever
        // value the caller passes back.
        SettingSwitchRow(
            "Override system Do Not Disturb",
            overrideSystemDnd,
            OverrideSystemDndToggle(snoozeManager, CallbackState(overrideSystemDnd, onOverrideSystemDndChange))
        )
    }
}

/** Developer mode only: the renderer's debug overlay and the three developer dialogs. */
@Composable
internal fun devModeCard(
    viewModel: MainViewModel,
    onShowGlyphTestChange: (Boolean) -> Unit,
    onShowGlyphDebugChange: (Boolean) -> Unit,
    onShowDeveloperScreenChange: (Boolean) -> Unit
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    SettingsCardColumn("Developer") {
        // The new value is ignored: toggleDebugMode flips the flag, and the switch moves only when
        // uiState emits again.
        SettingSwitchRow("Debug overlay", uiState.debugMode) { viewModel.toggleDebugMode() }
        if (uiState.debugMode) {
            // The renderer's debug text is shown only while the overlay is on.
            Text(uiState.debugInfo, style = MaterialTheme.typography.bodySmall)
        }
        // These buttons only set the caller's flags to true; the dialogs themselves are shown and
        // closed by the caller.
        OutlinedButton(onClick = { onShowGlyphTestChange(true) }, modifier = Modifier.fillMaxWidth()) { Text("Glyph Test") }
        OutlinedButton(onClick = { onShowGlyphDebugChange(true) }, modifier = Modifier.fillMaxWidth()) { Text("Glyph Debug") }
        OutlinedButton(onClick = { onShowDeveloperScreenChange(true) }, modifier = Modifier.fillMaxWidth()) { Text("Developer Screen") }
    }
}

/** The app's name (seven taps switch developer mode) and its links. */
@Composable
internal fun aboutCard(viewModel: MainViewModel, context: Context, scope: CoroutineScope, snackbarHostState: SnackbarHostState) {
    // The tap count lives across recompositions, so the taps on the name accumulate.
    val devModeTapCount = remember { mutableStateOf(0) }
    // Seeded once from the view model's current value and not collected, so it is updated only
    // through the tap action.
    val devModeEnabled = remember { mutableStateOf(viewModel.devModeEnabled.value) }
    // Built once with no keys, so the action keeps the prefs, scope and state holders of the first
    // composition.
    val onNameTap = remember {
        DevModeTapAction(
            context.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE),
            viewModel,
            scope,
            devModeTapCount,
            devModeEnabled,
            snackbarHostState
        )
    }
    SettingsCardColumn("About") {
        // Each tap on the app name runs the developer-mode tap action.
        Text(stringResource(R.string.app_name), modifier = Modifier.clickable(onClick = onNameTap))
        // Each link action is built with the context on every composition.
        TextButton(onClick = OpenToysManagerAction(context)) { Text("Glyph Toys manager") }
        TextButton(onClick = OpenPetSiteAction(context)) { Text("Website") }
        TextButton(onClick = OpenPrivacyPolicyAction(context)) { Text("Privacy policy") }
        TextButton(onClick = OpenLicensesAction(context)) { Text("Open source licenses") }
    }
}

/** Theme, rotation lock and keep-screen-on, under the keys MainActivity reads. */
@Composable
internal fun preferencesCard(prefs: SharedPreferences, context: Context) {
    // getString may return null, so "system" is both the default and the fallback.
    var themeMode by remember { mutableStateOf(prefs.getString(MainActivity.PREF_THEME_MODE, "system") ?: "system") }
    var lockRotation by remember { mutableStateOf(prefs.getBoolean(MainActivity.PREF_LOCK_ROTATION, true)) }
    var keepScreenOn by remember { mutableStateOf(prefs.getBoolean(MainActivity.PREF_KEEP_SCREEN_ON, true)) }
    SettingsCardColumn("Preferences") {
        // MainActivity follows theme changes at once through its preference listener.
        Row(modifier = Modifier.selectableGroup()) {
            // Pairs of the stored value and its label; a row is selected when the stored value
            // equals themeMode.
            listOf("system" to "System", "light" to "Light", "dark" to "Dark").forEach { (mode, label) ->
                Row(
                    modifier = Modifier
                        .selectable(selected = themeMode == mode, role = Role.RadioButton, onClick = {
                            themeMode = mode
                            prefs.edit().putString(MainActivity.PREF_THEME_MODE, mode).apply()
                        })
                        .padding(end = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // onClick is null so that the row's selectable handles taps; the whole row is
                    // a single touch target.
                    RadioButton(selected = themeMode == mode, onClick = null)
                    Text(label)
                }
            }
        }
        // Rotation and screen-on are window settings, applied on the next resume or here at once.
        SettingSwitchRow("Lock rotation", lockRotation) {
            // The order is local state, then the preference, then applying it, so
            // applyDisplaySettings reads the value just saved.
            lockRotation = it
            // With as?, a context that is not MainActivity only saves the preference.
            prefs.edit().putBoolean(MainActivity.PREF_LOCK_ROTATION, it).apply()
            (context as? MainActivity)?.applyDisplaySettings()
        }
        SettingSwitchRow("Keep screen on", keepScreenOn) {
            keepScreenOn = it
            // The same order as for rotation: state, then preference, then window settings.
            prefs.edit().putBoolean(MainActivity.PREF_KEEP_SCREEN_ON, it).apply()
            (context as? MainActivity)?.applyDisplaySettings()
        }
    }
}

/**
 * A static card with a line of text and no actions.
 */
@Composable
internal fun contributeCard() {
    SettingsCardColumn("Contribute") {
        Text(
            "Ideas, bug reports and feedback are welcome.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/** Deletes the pet and its data after a confirmation; the engine then starts a fresh pet. */
@Composable
internal fun resetCard(
    prefs: SharedPreferences,
    viewModel: MainViewModel,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    context: Context
) {
    // Held with remember, so an open confirmation does not survive a configuration change.
    var confirmReset by remember { mutableStateOf(false) }
    SettingsCardColumn("Reset") {
        OutlinedButton(onClick = { confirmReset = true }, modifier = Modifier.fillMaxWidth()) { Text("Reset pet") }
    }
    // The dialog sits outside the card's column and shows while confirmReset is true; dismissing
    // it or pressing Cancel only clears the flag.
    if (confirmReset) {
        AlertDialog(
            onDismissRequest = { confirmReset = false },
            title = { Text("Reset pet?") },
            text = { Text("The pet and all its data are deleted, and a new egg starts.") },
            confirmButton = {
                TextButton(onClick = {
                    confirmReset = false
                    viewModel.resetPet()
                    scope.launch { snackbarHostState.showSnackbar("Pet reset") }
                }) { Text("Reset") }
            },
            dismissButton = { TextButton(onClick = { confirmReset = false }) { Text("Cancel") } }
        )
    }
}

/**
 * Pads the card by 16 dp and puts 12 dp between the title and each child.
 */
@Composable
private fun SettingsCardColumn(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        content()
    }
}

/** A labelled switch; the whole row toggles it. */
@Composable
internal fun SettingSwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The row handles the toggle, and the Switch has no handler of its own, so one tap anywhere
    // calls onCheckedChange with !checked.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight makes the label take the free space, which pushes the switch to the row's
        // end.
        Text(label, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}

@Composable
private fun HourStepper(label: String, hour: Int, onHourChange: (Int) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text("$label $hour:00", modifier = Modifier.weight(1f))
        // Adding 23 and taking mod 24 steps back one hour with wrap-around: 0 becomes 23.
        // Likewise, + 1 turns 23 into 0.
        IconButton(onClick = { onHourChange((hour + 23) % 24) }) { Icon(Icons.Default.Remove, contentDescription = "$label earlier") }
        IconButton(onClick = { onHourChange((hour + 1) % 24) }) { Icon(Icons.Default.Add, contentDescription = "$label later") }
    }
}

/** A state read from the caller's value and written through the caller's callback. */
private class CallbackState<T>(private val current: T, private val onChange: (T) -> Unit) : MutableState<T> {
    /**
     * The setter does not change current, so a read after a write returns the old value until the
     * caller composes again with the new one.
     */
    override var value: T
        get() = current
        set(value) = onChange(value)

    /**
     * Destructuring gives the captured value and the caller's callback.
     */
    override fun component1(): T = current

    override fun component2(): (T) -> Unit = onChange
}
