/*
 * Connects the pet, world and weather engines to the UI and to a bound display service, and keeps
 * the app's preferences in step with what the UI changes. The service connection hands over a
 * service object, registers two listeners that feed the glyph buffer, world objects and snackbar
 * messages, and drops them again on disconnect or when the view model is cleared. User actions
 * pass a per-action cooldown check, go through the service, and are then followed by a pet engine
 * advance whose messages also reach the snackbar list. Pet edits write to the database and then
 * call loadOrInit so the engine reloads its state.
 */
package com.nordavik.ui.viewmodels

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.nordavik.data.database.AppDatabase
import com.nordavik.data.models.Pet
import com.nordavik.data.models.PetStage
import com.nordavik.data.models.Vitals
import com.nordavik.data.models.toEntity
import com.nordavik.engine.PetEngine
import com.nordavik.engine.WorldEngine
import com.nordavik.glyph.SharedDisplayService
import com.nordavik.glyph.sprites.WorldObject
import com.nordavik.haptics.HapticManager
import com.nordavik.weather.WeatherService
import com.taltato.ketchum.Common
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest

/**
 * Settings are read from and written to the "NordaVikPrefs" shared preferences file, so any key
 * renamed here must match every other reader of that file.
 */
@HiltViewModel
class MainViewModel @Inject constructor(
    application: Application,
    private val petEngine: PetEngine,
    val worldEngine: WorldEngine,
    internal val weatherService: WeatherService
) : AndroidViewModel(application) {

    // UI state
    data class UiState(
        val messages: List<SnackbarMessage> = emptyList(),
        val isLoading: Boolean = false,
        val debugMode: Boolean = false,
        val debugInfo: String = "",
        val actionCooldowns: Map<PetEngine.Action, Long> = emptyMap()
    )

    /**
     * Each construction without an explicit id takes the next value of one counter shared by every
     * message, which is why dismissMessage can remove exactly one entry by id.
     */
    data class SnackbarMessage(
        val id: Long = nextMessageId.incrementAndGet(),
        val text: String,
        val timestamp: Long = System.currentTimeMillis()
    ) {
        // A counter, so messages made in the same millisecond still get their own ids.
        private companion object {
            val nextMessageId = AtomicLong()
        }
    }

    // State flows exposed to UI
    val petState = petEngine.state
    /**
     * These flows are passed through unchanged from the weather service, so their values and
     * update timing are whatever that service provides.
     */
    val weatherState = weatherService.weatherState
    val weatherInfo = weatherService.weatherInfo

    // Weather city setting
    private val _weatherCity = MutableStateFlow("")
    /**
     * Starts empty and only takes the saved city once init has read the preferences.
     */
    val weatherCity: StateFlow<String> = _weatherCity.asStateFlow()
    
    // UI state
    private val _uiState = MutableStateFlow(UiState())
    /**
     * actionCooldowns maps each action to the wall-clock millisecond at which its cooldown ends,
     * not to a remaining duration.
     */
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()
    
    // Developer mode state
    private val _devModeEnabled = MutableStateFlow(false)
    /**
     * Loaded from the "dev_mode_enabled" preference in init, but updateDevMode changes only this
     * flow and writes nothing back.
     */
    val devModeEnabled = _devModeEnabled.asStateFlow()

    // Simulate 13x13 matrix (Phone 4a Pro emulation on Phone 3)
    private val _simulateSmallMatrix = MutableStateFlow(false)
    val simulateSmallMatrix = _simulateSmallMatrix.asStateFlow()

    // Matrix info for settings screen
    private val _matrixInfo = MutableStateFlow("Detecting...")
    /**
     * Holds a device label plus the matrix size, "Not detected" if the detection call throws, or
     * "Detecting..." until init runs.
     */
    val matrixInfo = _matrixInfo.asStateFlow()
    
    // Glyph buffer for display
    private val _glyphBuffer = MutableStateFlow(IntArray(625))
    /**
     * Starts as 625 zeros, the 25×25 layout that simulateDownscale reads, but holds a 169-entry
     * array whenever small-matrix simulation is on, so readers have to check the array size.
     */
    val glyphBuffer: StateFlow<IntArray> = _glyphBuffer.asStateFlow()
    
    // World objects for environment display
    private val _worldObjects = MutableStateFlow<List<WorldObject>>(emptyList())
    val worldObjects: StateFlow<List<WorldObject>> = _worldObjects.asStateFlow()
    
    // Haptic manager
    internal val hapticManager = HapticManager(application)
    
    // Shared display service
    var sharedDisplayService: SharedDisplayService? = null
        /**
         * Non-null only between onServiceConnected and onServiceDisconnected, so every use goes
         * through a safe call and does nothing while the service is missing.
         */
        private set
    /**
     * Set from the bindService result in init and to true again on connect, then read by onCleared
     * to decide whether unbindService is needed.
     */
    private var isServiceBound = false
    
    // Display update listener
    private val displayListener = object : SharedDisplayService.DisplayUpdateListener {
        override fun onDisplayUpdate(buffer: IntArray, worldObjects: List<WorldObject>?) {
            // The simulation flag is checked on every update, so turning it on or off takes effect
            // with the next frame and the current buffer is left unchanged.
            _glyphBuffer.value = if (_simulateSmallMatrix.value) simulateDownscale(buffer) else buffer
            _worldObjects.value = worldObjects ?: emptyList()
            // Debug text is refreshed on each frame only while debug mode is on, which keeps it
            // tied to what the renderer is drawing right now.
            if (_uiState.value.debugMode) {
                updateDebugInfo()
            }
        }
    }
    
    // Shake message listener
    private val shakeMessageListener = object : SharedDisplayService.ShakeMessageListener {
        override fun onShakeMessage(message: String) {
            addMessage(message)
        }
    }
    
    // Service connection
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Log.d(TAG, "Connected to SharedDisplayService")
            // The cast assumes the binder comes from the same process as SharedDisplayService's
            // LocalBinder; any other binder type would throw here.
            val binder = service as SharedDisplayService.LocalBinder
            val displayService = binder.getService()
            
            // Register listeners with the service
            displayService.addDisplayUpdateListener(displayListener)
            displayService.addShakeMessageListener(shakeMessageListener)
            
            // The reference is published only after both listeners are registered, so code that
            // finds it non-null can rely on updates already arriving.
            sharedDisplayService = displayService
            isServiceBound = true
        }
        
        override fun onServiceDisconnected(name: ComponentName) {
            Log.d(TAG, "Disconnected from SharedDisplayService")
            // Listener removal uses the old reference before it is cleared; isServiceBound is left
            // untouched so onCleared still releases the binding.
            sharedDisplayService?.removeDisplayUpdateListener(displayListener)
            sharedDisplayService?.removeShakeMessageListener(shakeMessageListener)
            sharedDisplayService = null
        }
    }
    
    init {
        // Bind to the shared display service
        val context = getApplication<Application>()
        val intent = Intent(context, SharedDisplayService::class.java)
        // BIND_AUTO_CREATE starts the service if needed; the connection callback arrives later, so
        // sharedDisplayService is still null when the rest of init runs.
        isServiceBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        
        // Initialize haptics setting
        val sharedPrefs = application.getSharedPreferences("NordaVikPrefs", Context.MODE_PRIVATE)
        val hapticsEnabled = sharedPrefs.getBoolean("haptics_enabled", true)
        hapticManager.setEnabled(hapticsEnabled)

        // Load developer mode setting
        val devMode = sharedPrefs.getBoolean("dev_mode_enabled", false)
        _devModeEnabled.value = devMode

        // Detect matrix for settings screen
        try {
            // Only lengths 13 and 25 get a named device label; any other length is shown as
            // "Unknown" together with its size.
            val matrixLength = Common.getDeviceMatrixLength()
            val deviceName = when (matrixLength) {
                13 -> "Phone (4a) Pro"
                25 -> "Phone (3)"
                else -> "Unknown"
            }
            _matrixInfo.value = "$deviceName - ${matrixLength}x${matrixLength}"
        } catch (e: Exception) {
            _matrixInfo.value = "Not detected"
        }

        // Initialize weather service
        val weatherEnabled = sharedPrefs.getBoolean("weather_enabled", true)
        weatherService.setEnabled(weatherEnabled)
        
        // Load weather city
        val savedCity = sharedPrefs.getString("weather_city", "") ?: ""
        _weatherCity.value = savedCity
        
        // Fetch weather if enabled and city is set
        if (weatherEnabled && savedCity.isNotBlank()) {
            // The startup fetch runs only when weather is enabled and the saved city is not blank,
            // and any failure is logged instead of being passed on.
            viewModelScope.launch {
                try {
                    weatherService.fetchWeather(savedCity)
                } catch (e: Exception) {
                    Log.w(TAG, "Failed to fetch weather on startup for $savedCity: ${e.message}")
                }
            }
        }

        // Load or initialize pet
        viewModelScope.launch {
            // advanceTo runs only after loadOrInit has finished inside the same coroutine, so the
            // catch-up starts from the loaded pet.
            petEngine.loadOrInit()
            // Fast-forward to current time
            petEngine.advanceTo()
        }
        
        // Trigger debug dump when a new pet is created
        viewModelScope.launch {
            // Every pet has id 1, so a new pet shows as another birth time than the last one seen.
            var birthAt: Long? = null
            // collectLatest cancels the handling of a state when a newer one arrives, so the
            // haptics and dump for a state that is quickly replaced may not finish.
            petState.collectLatest { newState ->
                collectPetStateHaptics(newState)
                // The first state only records its birth time, so a dump fires only when a later
                // state shows a different birth time, for example after resetPet or restartPet,
                // and only while bound.
                if (newState != null && birthAt != null && newState.pet.birthAt != birthAt && isServiceBound) {
                    sharedDisplayService?.triggerDebugDump()
                }
                // A null state keeps the previous birth time, so a pet that briefly disappears and
                // comes back with the same birth time does not trigger a dump.
                birthAt = newState?.pet?.birthAt ?: birthAt
            }
        }
    }
    
    // Actions
    fun triggerAction(action: PetEngine.Action) {
        val currentState = _uiState.value
        val cooldowns = currentState.actionCooldowns

        // Check if action is on cooldown
        val cooldownEnd = cooldowns[action] ?: 0L
        val now = System.currentTimeMillis()

        // Actions with no recorded end time default to 0, which is always in the past, so they are
        // never blocked.
        if (now < cooldownEnd) {
            val remainingSec = ((cooldownEnd - now) / 1000).toInt()
            // Remaining time is whole seconds by integer division: 95,400 ms gives "1m 35s", and
            // 800 ms gives "0s".
            val timeStr = if (remainingSec >= 60) "${remainingSec / 60}m ${remainingSec % 60}s" else "${remainingSec}s"
            addMessage("Wait $timeStr before trying again")
            return
        }

        // Provide haptic feedback first
        hapticManager.playActionFeedback(action)

        // The haptic above plays before this result is known, so feedback happens even if the
        // service is not connected.
        viewModelScope.launch {
            // Perform the action
            val message = sharedDisplayService?.triggerAction(action)
            // A null result, which includes the case where the service is not connected, skips
            // both the message and the cooldown, so the action can be tried again at once.
            if (message != null) {
                addMessage(message)
                
                // Set cooldown based on action type
                val cooldownDuration = ACTION_COOLDOWNS[action] ?: 0L
                // Actions missing from ACTION_COOLDOWNS get a duration of 0 and never gain a
                // cooldown entry.
                if (cooldownDuration > 0) {
                    val newCooldownEnd = System.currentTimeMillis() + cooldownDuration
                    // The map is re-read from the current state after the suspension rather than
                    // taken from the snapshot at the top, so cooldowns written in the meantime for
                    // other actions are kept.
                    val updatedCooldowns = _uiState.value.actionCooldowns.toMutableMap()
                    updatedCooldowns[action] = newCooldownEnd
                    _uiState.value = _uiState.value.copy(actionCooldowns = updatedCooldowns)
                }
            }
            
            // advanceTo runs whether or not the service handled the action, and its normal and
            // poop messages are each added only when present.
            val result = petEngine.advanceTo()
            result.message?.let { addMessage(it) }
            result.poopMessage?.let { addMessage(it) }
        }
    }
    
    fun onFeedClick() = triggerAction(PetEngine.Action.Feed)
    fun onCleanClick() = triggerAction(PetEngine.Action.Clean)
    fun onSleepClick() = triggerAction(PetEngine.Action.SleepToggle)
    fun onPlayClick() = triggerAction(PetEngine.Action.Play)
    fun onMedicateClick() = triggerAction(PetEngine.Action.Medicate)
    fun onPetClick() = triggerAction(PetEngine.Action.Pet)

    fun getCooldownProgress(action: PetEngine.Action): Float {
        val cooldownEnd = _uiState.value.actionCooldowns[action] ?: return 0f
        val cooldownDuration = ACTION_COOLDOWNS[action] ?: return 0f
        val now = System.currentTimeMillis()
        if (now >= cooldownEnd) return 0f
        // The fraction of cooldown left: a Feed cooldown of 60,000 ms with 15,000 ms remaining
        // gives 0.25, and an expired or missing cooldown gives 0.
        return ((cooldownEnd - now).toFloat() / cooldownDuration).coerceIn(0f, 1f)
    }

    /**
     * Compares against the current clock on each call; nothing observes the expiry, so the UI has
     * to poll this to see a cooldown end.
     */
    fun isOnCooldown(action: PetEngine.Action): Boolean {
        val cooldownEnd = _uiState.value.actionCooldowns[action] ?: return false
        return System.currentTimeMillis() < cooldownEnd
    }

    /**
     * Removing an id that is not in the list leaves the messages unchanged apart from a new state
     * copy.
     */
    fun dismissMessage(messageId: Long) {
        _uiState.value = _uiState.value.copy(
            messages = _uiState.value.messages.filter { it.id != messageId }
        )
    }

    internal fun addMessage(text: String) {
        val messages = _uiState.value.messages
        // The list is the last two existing messages plus this one, so it holds at most three, and
        // the oldest is dropped once a fourth arrives.
        val newMessage = SnackbarMessage(text = text)
        // Keep only last 2 messages
        val updatedMessages = (messages.takeLast(2) + newMessage)
        _uiState.value = _uiState.value.copy(messages = updatedMessages)
    }

    // Settings actions
    
    fun updateGlyphBrightness(brightness: Float) {
        // Convert 0.0-1.0 to 0-4096 range with minimum of 41 (1% brightness)
        val glyphBrightness = ((brightness * 4096).toInt()).coerceIn(41, 4096)

        // Save to shared preferences
        val context = getApplication<Application>()
        // Brightness is scaled to 0 to 4096 and clamped: 0.5 gives 2048, and 0.005 gives 20, which
        // is raised to 41; the broadcast below is limited to this app's own package.
        val sharedPrefs = context.getSharedPreferences("NordaVikPrefs", Context.MODE_PRIVATE)
        sharedPrefs.edit().putInt("glyph_brightness", glyphBrightness).apply()

        // Broadcast brightness change via Intent
        val intent = Intent("com.nordavik.BRIGHTNESS_CHANGED").apply {
            putExtra("brightness", glyphBrightness)
            // Set package to ensure it reaches the receiver
            setPackage(context.packageName)
        }
        context.sendBroadcast(intent)

        Log.d(TAG, "Brightness updated to ${(brightness * 100).toInt()}% (Glyph: $glyphBrightness) and broadcast sent")
    }
    
    /**
     * Haptics go to the local manager at once but reach the display service only if it is
     * connected; the stored preference is what init reads back on the next start.
     */
    fun updateHaptics(enabled: Boolean) {
        hapticManager.setEnabled(enabled)
        sharedDisplayService?.setHapticsEnabled(enabled)
        
        // Save to preferences
        val context = getApplication<Application>()
        val sharedPrefs = context.getSharedPreferences("NordaVikPrefs", Context.MODE_PRIVATE)
        sharedPrefs.edit().putBoolean("haptics_enabled", enabled).apply()
        
        Log.d(TAG, "Haptics ${if (enabled) "enabled" else "disabled"}")
    }
    
    /**
     * Plays the same pattern as the Play action, regardless of cooldowns, as long as the manager
     * is enabled.
     */
    fun testVibration() {
        hapticManager.playActionFeedback(PetEngine.Action.Play)
    }
    
    /**
     * A non-blank city is saved and fetched through updateWeatherCity whether or not weather is
     * enabled; a blank city clears weather only when disabling, and both preferences are then
     * written again together.
     */
    fun updateWeatherSettings(enabled: Boolean, city: String) {
        viewModelScope.launch {
            // Update enabled state
            weatherService.setEnabled(enabled)
            
            // Update city and fetch if enabled
            if (city.isNotBlank()) {
                updateWeatherCity(city)
            } else if (!enabled) {
                // Clear weather when disabled
                weatherService.clearWeather()
            }
            
            // Save to preferences
            val context = getApplication<Application>()
            val sharedPrefs = context.getSharedPreferences("NordaVikPrefs", Context.MODE_PRIVATE)
            sharedPrefs.edit().apply {
                putBoolean("weather_enabled", enabled)
                putString("weather_city", city)
            }.apply()
            
            Log.d(TAG, "Weather settings updated - enabled: $enabled, city: $city")
        }
    }
    
    /**
     * Suspends until fetchWeather returns, and lets its exceptions reach the caller, which callers
     * need to handle.
     */
    suspend fun updateWeatherCity(city: String) {
        // Update the city flow
        _weatherCity.value = city
        
        // Save to preferences
        val context = getApplication<Application>()
        val sharedPrefs = context.getSharedPreferences("NordaVikPrefs", Context.MODE_PRIVATE)
        sharedPrefs.edit().putString("weather_city", city).apply()
        
        weatherService.fetchWeather(city)
    }
    
    /**
     * Only the flag changes here; unlike updateWeatherSettings, the city is left alone and nothing
     * is fetched or cleared.
     */
    fun setWeatherEnabled(enabled: Boolean) {
        // Save to preferences
        val context = getApplication<Application>()
        val sharedPrefs = context.getSharedPreferences("NordaVikPrefs", Context.MODE_PRIVATE)
        sharedPrefs.edit().putBoolean("weather_enabled", enabled).apply()
        
        weatherService.setEnabled(enabled)
        
        Log.d(TAG, "Weather ${if (enabled) "enabled" else "disabled"}")
    }
    
    /**
     * Goes straight to the renderer without saving anything, so it does nothing while the service
     * is not connected and is not restored on the next start.
     */
    fun setWeatherOnGlyph(enabled: Boolean) {
        sharedDisplayService?.spriteRenderer?.setWeatherOnGlyph(enabled)
        Log.d(TAG, "Weather on Glyph ${if (enabled) "enabled" else "disabled"}")
    }
    
    /**
     * start and end are stored as given without range checks, and the log shows them as whole
     * hours.
     */
    fun updateActiveHours(start: Int, end: Int) {
        viewModelScope.launch {
            // Get current pet state and update it
            val currentState = petState.value ?: return@launch
            // Update the pet with new active hours
            val updatedPet = currentState.pet.copy(
                activeHoursStart = start,
                activeHoursEnd = end
            )
            
            // Save to database
            val context = getApplication<Application>()
            // The update is skipped if no pet state is loaded yet; otherwise the pet is written to
            // the database before the engine reloads it.
            val db = AppDatabase.getInstance(context)
            db.petDao().upsertPet(updatedPet)
            // Reload so the engine, which saves its own copy of the pet, carries the new hours.
            petEngine.loadOrInit()
            Log.d(TAG, "Active hours updated to $start:00 - $end:00")
        }
    }
    
    /**
     * Renderer debug drawing and the UI debug text are switched together; if the service is not
     * connected, only the UI state and preference change.
     */
    fun toggleDebugMode() {
        val newDebugMode = !_uiState.value.debugMode
        
        // Enable/disable debug drawing on sprite renderer
        sharedDisplayService?.spriteRenderer?.debugMode = newDebugMode
        
        // Get debug info if enabled
        val debugInfo = if (newDebugMode) {
            // Debug info is read once here and then refreshed on each display update through
            // displayListener.
            sharedDisplayService?.spriteRenderer?.getDebugInfo() ?: "Service not ready"
        } else {
            ""
        }
        
        _uiState.value = _uiState.value.copy(
            debugMode = newDebugMode,
            debugInfo = debugInfo
        )
        
        // Save to preferences
        val context = getApplication<Application>()
        val sharedPrefs = context.getSharedPreferences("NordaVikPrefs", Context.MODE_PRIVATE)
        sharedPrefs.edit().putBoolean("debug_mode", newDebugMode).apply()
        
        Log.d(TAG, "Debug mode ${if (newDebugMode) "enabled" else "disabled"}")
    }
    
    /**
     * Does nothing while debug mode is off, so it can be called on every frame without cost.
     */
    fun updateDebugInfo() {
        if (_uiState.value.debugMode) {
            val debugInfo = sharedDisplayService?.spriteRenderer?.getDebugInfo() ?: "Service not ready"
            _uiState.value = _uiState.value.copy(debugInfo = debugInfo)
        }
    }
    
    /**
     * The data is cleared on the IO dispatcher, then loadOrInit reloads on the calling dispatcher;
     * a failure in either step is logged and nothing is shown to the user.
     */
    fun resetPet() {
        viewModelScope.launch {
            try {
                val context = getApplication<Application>()
                val db = AppDatabase.getInstance(context)
                
                // Clear all data
                withContext(Dispatchers.IO) {
                    clearAllData(db)
                }
                
                // Re-initialize pet
                petEngine.loadOrInit()
                
                Log.d(TAG, "Pet reset successfully")
            } catch (e: Exception) {
                Log.e(TAG, "Error resetting pet: ${e.message}", e)
            }
        }
    }

    fun debugChangePetStage(newStage: PetStage) {
        viewModelScope.launch {
            // Uses the pet already loaded in the engine, so nothing happens if no pet state exists
            // yet.
            val currentState = petEngine.state.value ?: return@launch
            val context = getApplication<Application>()
            val db = AppDatabase.getInstance(context)

            // Create updated pet with new stage
            val updatedPet = currentState.pet.copy(
                stage = newStage
            )

            // Save to database
            db.petDao().upsertPet(updatedPet)

            // Reload pet to update state
            petEngine.loadOrInit()

            // Show feedback
            addMessage("Pet stage changed to ${newStage.name}")
            Log.d(TAG, "Debug: Pet stage changed to ${newStage.name}")
        }
    }

    fun restartPet(name: String) {
        // The whole body runs on the IO dispatcher, so each addMessage call switches to Main to
        // update the UI state.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val context = getApplication<Application>()
                val database = AppDatabase.getInstance(context)

                // 1. Clear all existing data
                clearAllData(database)

                // 2. Create new pet initialized as an Egg
                // 3. Initialize fresh vitals
                createOrRenamePet(database, name)

                // 4. Trigger pet engine to reload state from DB
                petEngine.loadOrInit()

                // This message is added only after the clear, create and reload steps have all
                // finished without throwing.
                withContext(Dispatchers.Main) {
                    addMessage("$name has been reborn as an Egg! Incubating...")
                }

                Log.d(TAG, "Restarted pet with name: $name")

            } catch (e: Exception) {
                Log.e(TAG, "Error restarting pet: ${e.message}", e)
                withContext(Dispatchers.Main) {
                    addMessage("Failed to restart pet: ${e.message}")
                }
            }
        }
    }

    fun updateDevMode(enabled: Boolean) {
        _devModeEnabled.value = enabled
    }

    /**
     * Only the flag is changed; the buffer is converted on the next display update and the setting
     * is not saved.
     */
    fun setSimulateSmallMatrix(enabled: Boolean) {
        _simulateSmallMatrix.value = enabled
        Log.d(TAG, "Simulate 13x13 matrix: $enabled")
    }

    /**
     * Downscale a 25×25 glyph buffer to 13×13.
     * Index in:  row*25 + col
     * Index out: row*13 + col
     * Each output pixel takes the brightest source pixel in its block.
     */
    private fun simulateDownscale(source: IntArray): IntArray {
        // Each output cell covers source columns from floor(tx×25/13) to floor((tx+1)×25/13): cell
        // 0 covers column 0 only and cell 1 covers columns 1 and 2, so blocks are one or two
        // pixels wide.
        val factor = 25f / 13f
        val out = IntArray(13 * 13)
        for (ty in 0 until 13) {
            for (tx in 0 until 13) {
                val x0 = (tx * factor).toInt()
                val y0 = (ty * factor).toInt()
                // The upper bound is capped at 25 so the block never reads past the edge of a
                // 25-wide source row.
                val x1 = ((tx + 1) * factor).toInt().coerceAtMost(25)
                val y1 = ((ty + 1) * factor).toInt().coerceAtMost(25)
                // The maximum starts at 0, so negative source values come out as 0, and the source
                // must hold at least 625 entries.
                var maxVal = 0
                for (sy in y0 until y1) {
                    for (sx in x0 until x1) {
                        val v = source[sy * 25 + sx]
                        if (v > maxVal) maxVal = v
                    }
                }
                out[ty * 13 + tx] = maxVal
            }
        }
        return out
    }

    /**
     * The pet and its vitals are written on IO under id 1, the same id every pet uses, and then
     * the engine reloads on the calling dispatcher.
     */
    fun createPetWithName(name: String) {
        viewModelScope.launch {
            try {
                val context = getApplication<Application>()
                val database = AppDatabase.getInstance(context)

                withContext(Dispatchers.IO) {
                    val currentTime = System.currentTimeMillis()

                    // Create new pet initialized as an Egg
                    val newPet = Pet(
                        id = 1L,
                        name = name,
                        stage = PetStage.EGG,
                        birthAt = currentTime,
                        lastSavedAt = currentTime
                    )
                    // The upsert replaces any existing pet with id 1 with a new egg whose birth
                    // and save times are now.
                    database.petDao().upsertPet(newPet)

                    // Initialize fresh vitals
                    val initialVitals = Vitals()
                    database.vitalsDao().insertVitals(initialVitals.toEntity(1L))
                }

                // Trigger pet engine to reload state
                petEngine.loadOrInit()

                addMessage("Welcome, $name!")
                Log.d(TAG, "Pet named: $name")
            } catch (e: Exception) {
                Log.e(TAG, "Error creating pet with name: ${e.message}", e)
            }
        }
    }
    
    // Action cooldowns in milliseconds
    companion object {
        private const val TAG = "MainViewModel"
        /**
         * Durations in milliseconds, added to the current time when an action succeeds; an action
         * not listed here has no cooldown.
         */
        private val ACTION_COOLDOWNS = mapOf(
            PetEngine.Action.Feed to 60_000L,       // 1 minute cooldown
            PetEngine.Action.Clean to 60_000L,      // 1 minute cooldown
            PetEngine.Action.Medicate to 120_000L,  // 2 minutes
            PetEngine.Action.SleepToggle to 30_000L, // 30 second cooldown
            PetEngine.Action.Play to 10_000L,        // 10 second cooldown
            PetEngine.Action.Pet to 5_000L           // 5 second cooldown
        )
    }
    
    /**
     * Haptics are disposed first; after this the listeners and binding are released so the service
     * no longer holds this view model.
     */
    override fun onCleared() {
        super.onCleared()
        hapticManager.dispose()
        
        // Unbind from service
        if (isServiceBound) {
            // Listeners are removed before unbinding so no further callbacks reach a cleared view
            // model. The binding from init is released even if the service never connected or has
            // disconnected; this is skipped only when bindService refused it.
            sharedDisplayService?.removeDisplayUpdateListener(displayListener)
            sharedDisplayService?.removeShakeMessageListener(shakeMessageListener)
            val context = getApplication<Application>()
            context.unbindService(serviceConnection)
        }
    }
}
