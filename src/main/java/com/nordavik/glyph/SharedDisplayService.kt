/*
 * Runs a bound Android service that keeps a 25x25 LED frame of a virtual pet and pushes each new
 * frame to registered listeners. onCreate sets up haptics, shake detection and the renderer, loads
 * the pet through PetEngine, then starts a loop on a Default-dispatcher scope that re-renders from
 * the engine and weather state about ten times a second. Clients bind through LocalBinder and call
 * triggerAction or the gesture methods, which set currentAction, start renderer animations and may
 * force an extra frame. Shakes are routed by life stage, and adult shakes start or end a timed
 * work session that is written to the database before the engine reloads.
 */
package com.nordavik.glyph

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import com.nordavik.data.database.AppDatabase
import com.nordavik.data.models.Pet
import com.nordavik.data.models.PetStage
import com.nordavik.data.models.toEntity
import com.nordavik.engine.PetEngine
import com.nordavik.engine.WorldEngine
import com.nordavik.glyph.sprites.WorldObject
import com.nordavik.haptics.HapticManager
import com.nordavik.sensors.ShakeDetector
import com.nordavik.weather.WeatherService
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class SharedDisplayService : Hilt_SharedDisplayService() {
    /**
     * Every frame and every action reads the pet from petEngine.state.value; a null value means
     * the pet is not loaded yet and most paths then return early.
     */
    @Inject
    lateinit var petEngine: PetEngine

    @Inject
    lateinit var worldEngine: WorldEngine

    /**
     * Only weatherState.value is read, once per rendered frame, and it is turned into a weather
     * type for the renderer.
     */
    @Inject
    lateinit var weatherService: WeatherService

    /**
     * Used only when a work session starts or ends; each write is followed by
     * petEngine.loadOrInit() so that the engine picks up the stored row.
     */
    @Inject
    lateinit var db: AppDatabase

    /**
     * Public lateinit, assigned in onCreate; reading it before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var spriteRenderer: SpriteRenderer
    private lateinit var shakeDetector: ShakeDetector
    private lateinit var hapticManager: HapticManager
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the render loop or other
     * work; onDestroy cancels the whole scope.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    /**
     * Holds the render loop job so that startRenderLoop can cancel a running loop before it starts
     * another.
     */
    private var updateJob: Job? = null

    // Current display buffer (25x25 = 625 LEDs)
    internal var currentBuffer = IntArray(625)

    // Listeners for display updates
    internal val displayListeners = mutableListOf<DisplayUpdateListener>()
    
    // Listeners for shake messages
    private val shakeMessageListeners = mutableListOf<ShakeMessageListener>()

    // Current action
    internal var currentAction = PetAction.IDLE
    private var lastActionTime = 0L
    /**
     * Stage seen on the previous frame; renderFrame compares it with the current stage to spot a
     * new egg.
     */
    private var lastPetStage: PetStage? = null
    /**
     * Set by the first shake during a work session and cleared whenever a session starts or ends,
     * so a second shake ends the session.
     */
    private var workInterruptionAttempted = false  // Track if user tried to interrupt work once

    // Update timing
    private var lastUpdateTime = 0L
    private var updateCount = 0

    /**
     * This class calls its notification helpers inside Dispatchers.Main, so implementations are
     * called on the main thread.
     */
    interface DisplayUpdateListener {
        fun onDisplayUpdate(buffer: IntArray, worldObjects: List<WorldObject>? = null)
    }

    /**
     * Messages arrive on the main thread, because sendShakeMessage launches on Dispatchers.Main.
     */
    interface ShakeMessageListener {
        fun onShakeMessage(message: String)
    }
    
    /**
     * One binder instance is returned for every bind.
     */
    private val binder = LocalBinder()
    
    /**
     * For binding within the same process: the client calls getService() to get this service
     * object and uses its public methods directly.
     */
    inner class LocalBinder : Binder() {
        fun getService(): SharedDisplayService = this@SharedDisplayService
    }

    /**
     * The service's own display state, separate from PetEngine.Action; actions and shakes set it
     * and it goes back to IDLE after a delay.
     */
    enum class PetAction {
        IDLE, FEEDING, CLEANING, PLAYING, SLEEPING, PETTING
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "Service created")

        // Created before the shake detector, because shake handlers play haptic feedback.
        hapticManager = HapticManager(applicationContext)
        // Sync haptic state from preferences
        val prefs = applicationContext.getSharedPreferences("NordaVikPrefs", Context.MODE_PRIVATE)
        // Haptics default to on when the preference has never been stored.
        hapticManager.setEnabled(prefs.getBoolean("haptics_enabled", true))

        // Initialize shake detector
        shakeDetector = ShakeDetector(
            applicationContext,
            { action -> handleShakeAction(action) },
            null,
            null
        )
        // On devices without the sensor the detector is never started and no shake handling
        // happens; onDestroy still calls stop().
        if (shakeDetector.isAvailable()) {
            shakeDetector.start()
            Log.d(TAG, "Shake detection started in SharedDisplayService")
        }

        // Built after super.onCreate() because it needs the injected worldEngine.
        spriteRenderer = SpriteRenderer(worldEngine)
        
        // Load weather preference for Glyph display
        spriteRenderer.setWeatherOnGlyph(prefs.getBoolean("weather_on_glyph", false))

        // Initialize display buffer
        val frame2D = spriteRenderer.render(null)
        // A frame is rendered with a null state so that getCurrentBuffer returns a real frame
        // before the pet loads; pixel (x=3, y=2) goes to index 2*25+3 = 53.
        currentBuffer = IntArray(625)
        for (y in 0 until 25) {
            for (x in 0 until 25) {
                currentBuffer[y * 25 + x] = frame2D[y][x]
            }
        }

        // Start pet engine
        scope.launch {
            // loadOrInit is followed by advanceTo so that the first frame shows the pet brought
            // forward to the present.
            petEngine.loadOrInit()
            petEngine.advanceTo()  // Force immediate state update

            // Wait a bit for state to propagate through StateFlow
            delay(50)

            // The render loop is started even without a state, so frames keep coming and show the
            // pet once the engine publishes one.
            val currentState = petEngine.state.value
            if (currentState == null) {
                Log.w(TAG, "No pet state available after loadOrInit")
                startRenderLoop()
                return@launch
            }

            Log.d(TAG, "Initial pet state loaded: ${currentState.pet.stage}, mood: ${currentState.actualMood}")

            // Render immediately with initial state
            renderFrame()

            // Notify UI to refresh its pet sprite
            withContext(Dispatchers.Main) {
                // An extra notification beyond the first render, so that UIs bound before the pet
                // loaded refresh their sprite.
                notifyDisplayListeners()
            }

            // Start render loop
            startRenderLoop()
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        Log.d(TAG, "Service bound")
        // Clients bound before onCreate's coroutine finishes may see a frame rendered without pet
        // state.
        return binder
    }

    /**
     * The loop is stopped and the sensors and haptics released before scope.cancel(), which also
     * cancels any pending action resets and database writes.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "Service destroyed")
        stopRenderLoop()
        shakeDetector.stop()
        hapticManager.dispose()
        scope.cancel()
    }

    /**
     * Cancels any earlier loop so that only one loop renders at a time.
     */
    private fun startRenderLoop() {
        updateJob?.cancel()
        updateJob = scope.launch {
            while (isActive) {
                renderFrame()
                // Each cycle waits FRAME_DELAY (100 ms) after rendering, so a full cycle takes 100
                // ms plus the render time.
                delay(FRAME_DELAY)
            }
        }
    }

    private fun stopRenderLoop() {
        updateJob?.cancel()
        updateJob = null
    }

    /**
     * Renders one frame. It resets the renderer when a new pet appears, passes the current weather
     * in, flattens the 25x25 result into currentBuffer and hands the renderer's world objects to
     * broadcastFrame on the main thread. The loop, triggerAction and onCreate all call it.
     */
    private suspend fun renderFrame() = withContext(Dispatchers.Default) {
        val state = petEngine.state.value

        // Reset the renderer when a new egg replaces a departed or exploded pet
        val currentStage = state?.pet?.stage
        // A reset needs two frames in a row with a non-null stage; a frame with no state sets
        // lastPetStage to null, so a LEAVING or EXPLODED to EGG change across that gap does not
        // reset the renderer.
        if (lastPetStage != null && currentStage != null) {
            val wasDeadOrGone = lastPetStage == PetStage.LEAVING || lastPetStage == PetStage.EXPLODED
            if (wasDeadOrGone && currentStage == PetStage.EGG) {
                Log.d(TAG, "New pet detected (stage: $lastPetStage -> $currentStage), resetting renderer")
                spriteRenderer.reset()
            }
        }
        // Updated on every frame, even when the stage has not changed or is null.
        lastPetStage = currentStage

        // Sync weather data
        val weather = weatherService.weatherState.value
        // A null weather state gives a null weather type, and that null is still passed to the
        // renderer.
        val weatherType = weather?.let {
            WeatherService.getWeatherType(it.weatherCode, it.isDay)
        }
        spriteRenderer.updateWeather(weatherType)

        val frame2D = spriteRenderer.render(state)

        // Convert 25x25 2D array to flat 625 array
        val newBuffer = IntArray(625)
        // Row-major flattening: row y fills indices y*25 to y*25+24.
        for (y in 0 until 25) {
            for (x in 0 until 25) {
                newBuffer[y * 25 + x] = frame2D[y][x]
            }
        }

        // currentBuffer is swapped for a new array as a whole, so a reader never sees a
        // half-written frame.
        currentBuffer = newBuffer.clone()

        // World objects to pass to UI
        val worldObjects = spriteRenderer.getWorldObjectsForUI()

        // Notify listeners with both LED buffer and world objects
        withContext(Dispatchers.Main) {
            // Listeners get the fresh buffer and world objects on the main thread; renderFrame
            // suspends until broadcastFrame returns.
            broadcastFrame(worldObjects)
        }
    }

    // Public API for listeners
    fun addDisplayUpdateListener(listener: DisplayUpdateListener) {
        // Adding a listener that is already registered does nothing and causes no extra render.
        if (!displayListeners.contains(listener)) {
            displayListeners.add(listener)
            Log.d(TAG, "Added display listener. Total: ${displayListeners.size}")
            
            // Initialize pet state if needed, then render
            scope.launch {
                // The pet is loaded here too, because a client may bind before onCreate's
                // coroutine has published a state.
                if (petEngine.state.value == null) {
                    Log.d(TAG, "Pet state not ready, loading now...")
                    petEngine.loadOrInit()
                    petEngine.advanceTo()
                    delay(50)
                }
                
                val currentState = petEngine.state.value
                if (currentState != null) {
                    Log.d(TAG, "Rendering pet for new listener: ${currentState.pet.stage}, mood: ${currentState.actualMood}")
                    // Renders straight from the renderer, without the weather sync or the new-egg
                    // check that renderFrame does.
                    val frame2D = spriteRenderer.render(currentState)
                    val newBuffer = IntArray(625)
                    for (y in 0 until 25) {
                        for (x in 0 until 25) {
                            newBuffer[y * 25 + x] = frame2D[y][x]
                        }
                    }
                    // When the state is still null, currentBuffer keeps its previous frame and the
                    // new listener is notified anyway.
                    currentBuffer = newBuffer
                } else {
                    Log.w(TAG, "Pet state still null after loading")
                }
                
                withContext(Dispatchers.Main) {
                    // Only the newly added listener is notified here.
                    notifyAddedListener(listener)
                }
            }
        }
    }

    fun removeDisplayUpdateListener(listener: DisplayUpdateListener) {
        // Removing a listener that is not registered only logs the unchanged count.
        displayListeners.remove(listener)
        Log.d(TAG, "Removed display listener. Total: ${displayListeners.size}")
    }

    fun addShakeMessageListener(listener: ShakeMessageListener) {
        if (!shakeMessageListeners.contains(listener)) {
            shakeMessageListeners.add(listener)
            Log.d(TAG, "Added shake message listener. Total: ${shakeMessageListeners.size}")
        }
    }

    fun removeShakeMessageListener(listener: ShakeMessageListener) {
        shakeMessageListeners.remove(listener)
        Log.d(TAG, "Removed shake message listener. Total: ${shakeMessageListeners.size}")
    }

    private fun sendShakeMessage(message: String) {
        // Fire-and-forget: the caller does not wait, and every registered listener gets the text
        // on the main thread.
        scope.launch(Dispatchers.Main) {
            shakeMessageListeners.forEach { it.onShakeMessage(message) }
        }
    }

    /**
     * Returns a copy, so callers cannot change the frame the service holds.
     */
    fun getCurrentBuffer(): IntArray = currentBuffer.clone()

    /**
     * Writes the service's state (pet, current action, listeners, lit LEDs) and the renderer's
     * sprite debug info to the log.
     */
    fun triggerDebugDump() {
        val state = petEngine.state.value
        Log.d(TAG, "Debug dump: stage=${state?.pet?.stage}, mood=${state?.actualMood}, action=$currentAction, " +
            "listeners=${displayListeners.size}, lit=${currentBuffer.count { it > 0 }}/625\n" +
            spriteRenderer.getDebugInfo())
    }

    /**
     * Changes only the live HapticManager; the stored preference read in onCreate stays as it was.
     */
    fun setHapticsEnabled(enabled: Boolean) {
        hapticManager.setEnabled(enabled)
    }

    /**
     * Returns null when no pet is loaded, otherwise a message for the UI, which may be null when
     * the engine succeeds without one. A rejection from evaluateActionRequest skips the engine;
     * otherwise the action is applied and a frame is rendered at once.
     */
    suspend fun triggerAction(action: PetEngine.Action): String? {
        val state = petEngine.state.value ?: return null

        // Check for action responses (e.g., vomiting)
        val response = evaluateActionRequest(action, state)
        // A non-null response comes only from a sick pet, so isSick is true throughout this branch
        // and the engine never sees the action.
        if (response != null) {
            // Action was rejected/responded to
            hapticManager.playActionFeedback(PetEngine.Action.Pet) // Gentle feedback
            // A new random draw: 30% of these rejections show FEEDING for 1.5 s; otherwise hunger
            // below 30 shows FEEDING for 1 s, energy below 30 shows SLEEPING for 1 s, and all
            // other cases wait 500 ms.
            if (state.isSick && Random.nextFloat() < 0.3f) {
                currentAction = PetAction.FEEDING
                delay(1500)
            } else if (state.vitals.hunger < 30) {
                currentAction = PetAction.FEEDING
                delay(1000)
            } else if (state.vitals.energy < 30) {
                currentAction = PetAction.SLEEPING
                delay(1000)
            } else {
                delay(500)
            }
            currentAction = PetAction.IDLE
            // Another separate 30% draw picks the longer vomit text; otherwise the emoji from
            // evaluateActionRequest is returned.
            return if (state.isSick && Random.nextFloat() < 0.3f) {
                "🤮 Your pet vomited!"
            } else {
                response
            }
        }

        // Set current action
        currentAction = when (action) {
            // Animations start and currentAction is set before the engine applies the action, so a
            // failed action shows its animation briefly until it is reset to IDLE.
            PetEngine.Action.Feed -> {
                spriteRenderer.triggerEatAnimation()
                PetAction.FEEDING
            }
            PetEngine.Action.Snack -> {
                spriteRenderer.triggerEatAnimation()
                PetAction.FEEDING
            }
            PetEngine.Action.Clean -> {
                spriteRenderer.cleanPoops()
                PetAction.CLEANING
            }
            PetEngine.Action.Wash -> PetAction.CLEANING
            PetEngine.Action.Play -> {
                spriteRenderer.triggerPlayAnimation()
                PetAction.PLAYING
            }
            PetEngine.Action.SleepToggle -> PetAction.SLEEPING
            PetEngine.Action.Pet -> PetAction.PETTING
            PetEngine.Action.Medicate -> PetAction.IDLE // No animation needed for medication
            else -> PetAction.IDLE
        }

        lastActionTime = System.currentTimeMillis()

        // Apply action in engine - get result with message
        val result = petEngine.applyAction(action)
        // On failure, the engine's message or "Action failed" is returned. The "EXPLOSION_TRIGGER"
        // message is a signal: it starts the explosion animation and returns its own text without
        // scheduling the delayed reset.
        if (!result.success) {
            currentAction = PetAction.IDLE
            return result.message ?: "Action failed"
        } else if (result.message == "EXPLOSION_TRIGGER") {
            // Explosion! Trigger exploded animation
            Log.d(TAG, "Explosion triggered! Starting explosion animation")
            spriteRenderer.triggerExplosionAnimation()
            currentAction = PetAction.IDLE

            // Force immediate render to show explosion particles
            renderFrame()

            // This branch already set IDLE, which is why it returns before the 1500 ms reset
            // below.
            return "BOOM! Too much food... I'm everywhere now!"
        } else {
            // Force immediate render to show action effect
            renderFrame()

            // Notify listeners
            withContext(Dispatchers.Main) {
                // Listeners will be notified via renderFrame
            }
        }

        // Reset action after animation
        scope.launch {
            // Runs apart from the caller, so triggerAction returns while the action is still
            // shown; a newer action within 1.5 s is also reset by this timer.
            delay(1500) // Action duration (matches our animation)
            currentAction = PetAction.IDLE
        }
        
        // The engine's own message is passed on unchanged and may be null.
        return result.message
    }

    /**
     * Returns the vomit emoji only when the pet is sick and a 15% draw hits; in every other case
     * it returns null and the action goes ahead.
     */
    private fun evaluateActionRequest(action: PetEngine.Action, state: PetEngine.PetState): String? {
        // Sick pets sometimes vomit instead of acting
        if (state.isSick && Random.nextFloat() < 0.15f) {
            return "🤮"
        }
        if (state.vitals.energy <= 5 && action == PetEngine.Action.Play) {
            // Too tired to play but can still try
        }
        return null
    }

    /**
     * Does not go through PetEngine, so the pet's vitals stay as they are; only the animation and
     * currentAction change.
     */
    fun onLongPress() {
        // Long press: play animation
        scope.launch {
            spriteRenderer.triggerPlayAnimation()
            currentAction = PetAction.PLAYING
            lastActionTime = System.currentTimeMillis()

            resetActionAfterDelay()
        }
    }

    fun moveViewport(deltaX: Int, deltaY: Int) {
        scope.launch {
            val state = petEngine.state.value ?: return@launch
            // Each axis is clamped to 0..255; for example x=250 with deltaX=10 gives 255, and x=3
            // with deltaX=-5 gives 0.
            val newX = (state.pet.x + deltaX).coerceIn(0, 255)
            val newY = (state.pet.y + deltaY).coerceIn(0, 255)
        }
    }

    /**
     * Runs in a coroutine because waking the pet suspends. The stage and sleep flags come from the
     * state read before the wake, so the stage chosen below is the one from before the wake.
     */
    private fun handleShakeAction(action: ShakeDetector.ShakeAction) {
        Log.d(TAG, "Shake action detected: $action")
        scope.launch {
            val state = petEngine.state.value ?: return@launch

            // Can't do anything in egg stage
            if (state.pet.stage == PetStage.EGG) {
                // An egg ignores every shake type.
                sendShakeMessage("Your egg is incubating... be patient!")
                return@launch
            }

            // Wake up pet if sleeping
            var wasAsleep = false
            // A sleeping pet is woken through the normal action path; wasAsleep then makes the
            // stage handlers skip their reactions, so one shake either wakes the pet or plays with
            // it.
            if (state.pet.sleeping) {
                Log.d(TAG, "Waking up pet from shake")
                val wakeResult = triggerAction(PetEngine.Action.SleepToggle)
                wasAsleep = true
                sendShakeMessage(wakeResult ?: "Your pet woke up!")
                delay(500) // Brief pause for wake animation
            }

            // Handle shake based on life stage
            when (state.pet.stage) {
                // Only BABY, CHILD, TEEN and ADULT react; other stages get "..." unless the shake
                // just woke the pet.
                PetStage.BABY -> handleBabyShake(action, wasAsleep)
                PetStage.CHILD -> handleChildShake(action, wasAsleep)
                PetStage.TEEN -> handleTeenShake(action, wasAsleep)
                PetStage.ADULT -> handleAdultShake(action, wasAsleep, state.pet.working)
                else -> {
                    // Other stages - no shake interactions
                    if (!wasAsleep) {
                        sendShakeMessage("...")
                    }
                }
            }
        }
    }

    /**
     * A baby reacts only to PLAY, with notes and a giggle; other shake types get "...".
     * resetActionAfterDelay returns currentAction to idle.
     */
    private suspend fun handleBabyShake(action: ShakeDetector.ShakeAction, wasAsleep: Boolean) {
        when (action) {
            ShakeDetector.ShakeAction.PLAY -> {
                if (!wasAsleep) {
                    spriteRenderer.triggerPlayAnimation()
                    spriteRenderer.spawnMusicNotes()
                    hapticManager.playActionFeedback(PetEngine.Action.Play)
                    sendShakeMessage("*giggle giggle* ♥")
                    currentAction = PetAction.PLAYING
                    resetActionAfterDelay()
                }
            }
            else -> {
                if (!wasAsleep) {
                    sendShakeMessage("...")
                }
            }
        }
    }

    /**
     * A child reacts only to SURPRISE; the three sparkles come from three separate spawn calls,
     * and PLAYING is held for 2.5 s in this coroutine before going back to IDLE.
     */
    private suspend fun handleChildShake(action: ShakeDetector.ShakeAction, wasAsleep: Boolean) {
        when (action) {
            ShakeDetector.ShakeAction.SURPRISE -> {
                if (!wasAsleep) {
                    spriteRenderer.triggerPlayAnimation()
                    repeat(3) { spriteRenderer.spawnSparkle() }
                    hapticManager.playActionFeedback(PetEngine.Action.Play)
                    sendShakeMessage("WOW! ✨✨✨")
                    currentAction = PetAction.PLAYING
                    delay(2500)
                    currentAction = PetAction.IDLE
                }
            }
            else -> {
                if (!wasAsleep) {
                    sendShakeMessage("...")
                }
            }
        }
    }

    /**
     * A teen reacts only to PLAY, adding sweat drops to the baby's effects, and holds PLAYING for
     * 4 s before going back to IDLE.
     */
    private suspend fun handleTeenShake(action: ShakeDetector.ShakeAction, wasAsleep: Boolean) {
        when (action) {
            ShakeDetector.ShakeAction.PLAY -> {
                if (!wasAsleep) {
                    spriteRenderer.triggerPlayAnimation()
                    spriteRenderer.spawnMusicNotes()
                    spriteRenderer.spawnSweatDrops()
                    hapticManager.playActionFeedback(PetEngine.Action.Play)
                    sendShakeMessage("♫ Dance time! ♫")
                    currentAction = PetAction.PLAYING
                    delay(4000)
                    currentAction = PetAction.IDLE
                }
            }
            else -> {
                if (!wasAsleep) {
                    sendShakeMessage("...")
                }
            }
        }
    }

    companion object {
        /**
         * Brightness levels on a scale where 4096 is full; 2048 is half and 1638 is about 40%.
         */
        const val BRIGHTNESS_EFFECT = 2048
        const val BRIGHTNESS_MAX = 4096
        const val BRIGHTNESS_PET = 4096
        const val BRIGHTNESS_POOP = 1638
        const val BRIGHTNESS_SLEEP_Z = 1638

        private const val TAG = "SharedDisplayService"

        /**
         * Each template has one %d, filled with the minutes left by String.format; 12 minutes
         * gives "Hey, only 12 minutes left! Let's finish this! 💪".
         */
        private val WORK_ENCOURAGEMENT_MESSAGES = listOf(
            "Hey, only %d minutes left! Let's finish this! 💪",
            "We're almost there - just %d more minutes! 🎯",
            "Come on, we can do %d more minutes together! ✨",
            "Stay focused! Only %d minutes to go! 🔥",
            "Don't give up now! %d minutes left! 💫",
            "We got this! Just %d more minutes! 🚀",
            "Keep going! Only %d minutes remaining! ⭐",
            "So close! %d minutes and we're done! 🎉",
            "Hang in there! %d minutes to finish! 💙",
            "You can do it! Just %d more minutes! 🌟",
            "Almost done! %d minutes left! 🏆",
            "Stay strong! Only %d minutes more! 💜",
            "Don't stop now! %d minutes to go! ⚡",
            "We're on a roll! %d minutes left! 🎵",
            "Push through! Just %d more minutes! 🌈",
            "Believe in yourself! %d minutes remaining! ✨",
            "You've got this! Only %d minutes! 🎯",
            "Keep the momentum! %d minutes left! 🔥",
            "Final stretch! %d more minutes! 🏁",
            "Don't break focus! %d minutes to go! 💎"
        )

        private val WORK_COMPLETION_MESSAGES = listOf(
            "Amazing work! You completed the full session! 🎉",
            "Incredible focus! You did it! ⭐⭐⭐",
            "Outstanding! That was perfect! 🏆",
            "Wow! You're a productivity champion! 👑",
            "Flawless focus! I'm so proud! 💫",
            "You're unstoppable! Great session! 🚀",
            "Perfect! That's how it's done! ✨",
            "Brilliant! You nailed that session! 💎",
            "Exceptional! You're the best! 🌟",
            "Magnificent work! Well done! 🎊",
            "Superb focus! You're amazing! 💪",
            "Wonderful! That's dedication! 🌈",
            "Fantastic! You crushed it! ⚡",
            "Marvelous! Keep it up! 🎯",
            "Spectacular! You're on fire! 🔥",
            "Impressive! That was ace! 🎵",
            "Phenomenal work! Proud of you! 💙",
            "Terrific! You're a star! ⭐",
            "Splendid! That was textbook! 📚",
            "Excellent! You're going places! 🏁"
        )

        private val WORK_EARLY_EXIT_MESSAGES = listOf(
            "Not bad! Let's try for longer next time! 💪",
            "Good effort! We'll go even further tomorrow! ⭐",
            "Nice try! You'll do better next time! 🎯",
            "That's okay! Practice makes perfect! 💫",
            "Keep practicing! You're improving! 🌟",
            "Don't worry! Next session will be longer! 💙",
            "Good start! Let's build on this! 🚀",
            "That's progress! Keep going! ✨",
            "Not bad at all! Keep it up! 🌈",
            "You tried! That's what matters! 💜",
            "It's fine! We'll do better together! 🎵",
            "Good attempt! Keep pushing! 🔥",
            "That's the spirit! Let's continue! ⚡",
            "It happens! Let's try again! 💎",
            "You're learning! Keep at it! 🏆",
            "Good effort! Progress over perfection! 📚",
            "That's okay! Rome wasn't built in a day! 🏛️",
            "Nice! Let's extend it next time! 🎊",
            "Keep going! You're on the right path! 🏁",
            "It's all good! Every bit counts! 💚"
        )
        private const val FPS = 10
        /**
         * 1000 / 10 = 100 ms between frames.
         */
        private const val FRAME_DELAY = (1000L / FPS)
    }

    /**
     * isWorking comes from the state read before any wake, while pet is read again here. While
     * working, the first WAKE_UP or GET_ATTENTION shake sends encouragement and the second ends
     * the session early. When not working, the same shake starts a session. CLEAN_SCREEN ends a
     * session at once.
     */
    private suspend fun handleAdultShake(action: ShakeDetector.ShakeAction, wasAsleep: Boolean, isWorking: Boolean) {
        // Get current state to access work session data
        val state = petEngine.state.value
        val pet = state?.pet

        when (action) {
            ShakeDetector.ShakeAction.WAKE_UP,
            ShakeDetector.ShakeAction.GET_ATTENTION -> {
                if (!wasAsleep) {
                    // A working pet whose fresh state is null gets no reaction.
                    if (isWorking && pet != null) {
                        if (!workInterruptionAttempted) {
                            // First interruption attempt - send encouraging message
                            workInterruptionAttempted = true
                            // The number comes from the Pet model and fills the %d of a randomly
                            // chosen template.
                            val minutesRemaining = pet.getWorkMinutesRemaining()
                            val messageTemplate = WORK_ENCOURAGEMENT_MESSAGES.random()
                            val message = String.format(messageTemplate, minutesRemaining)
                            sendShakeMessage(message)
                            hapticManager.playActionFeedback(PetEngine.Action.Pet)
                        } else {
                            // Second shake - end work session early
                            exitWorkMode(pet, completed = false)
                        }
                    }
                    // Checked after the working branch, so one shake never both ends and starts a
                    // session; a null pet makes enterWorkMode return at once.
                    if (!isWorking) {
                        // Enter work mode - store start time for accurate timing
                        enterWorkMode(pet)
                    }
                }
            }
            ShakeDetector.ShakeAction.CLEAN_SCREEN -> {
                if (!wasAsleep && isWorking && pet != null) {
                    exitWorkMode(pet, completed = false)
                }
            }
            else -> {
                // Other shake types get "..." only when the adult is neither just woken nor
                // working, so a work session stays quiet.
                if (!wasAsleep && !isWorking) {
                    sendShakeMessage("...")
                }
            }
        }
    }

    /**
     * Records a start time and working=true, persists them, then reloads the engine so the next
     * frames see the session. The thought bubble and message appear at once, without waiting for
     * the write.
     */
    private suspend fun enterWorkMode(pet: Pet?) {
        if (pet == null) return

        // Set work mode with start timestamp
        val workStartTime = System.currentTimeMillis()
        val workingPet = pet.copy(
            working = true,
            workStartTime = workStartTime
        )
        // The upsert must finish before loadOrInit so that the reload reads the working pet; both
        // run in one coroutine, in that order.
        scope.launch {
            db.petDao().upsertPet(workingPet)
            petEngine.loadOrInit()
        }
        // Reset on every new session, so the first shake of each session gets the encouragement.
        workInterruptionAttempted = false  // Reset for new work session
        spriteRenderer.spawnThoughtBubble()
        sendShakeMessage("Time to focus! 💭 (${workingPet.workDurationMinutes} min session)")
        hapticManager.playActionFeedback(PetEngine.Action.Pet)
    }

    /**
     * Clears the session flags, saves the pet, and applies the completion bonus when the session
     * ran its full length, then reloads the engine. A completion or early-exit message is chosen
     * at random, and the caller is held for 2 s.
     */
    private suspend fun exitWorkMode(pet: Pet, completed: Boolean) {
        // Apply completion bonus if user completed the full session
        val actuallyCompleted = pet.getWorkSessionCompleted() || completed
        val finalPet = pet.copy(
            working = false,
            workStartTime = 0L
        )
        // The bonus is written after the pet row and before the reload, so the reloaded engine
        // sees both.
        scope.launch {
            db.petDao().upsertPet(finalPet)
            if (actuallyCompleted) {
                applyWorkCompletionBonus()
            }
            petEngine.loadOrInit()
        }
        spriteRenderer.removeThoughtBubble()
        workInterruptionAttempted = false  // Reset for next work session

        // Set celebration or consolation message based on completion status
        if (actuallyCompleted) {
            spriteRenderer.triggerPlayAnimation()  // Celebration animation
            sendShakeMessage(WORK_COMPLETION_MESSAGES.random())
        } else {
            spriteRenderer.triggerPlayAnimation()  // Give them an uplifting animation
            sendShakeMessage(WORK_EARLY_EXIT_MESSAGES.random())
        }

        hapticManager.playActionFeedback(PetEngine.Action.Play)
        // Holds the shake coroutine for 2 s, so the handler does not return while the celebration
        // is still showing.
        delay(2000)
    }

    /**
     * Reads vitals from the engine's current state, which is still the pre-exit snapshot, and
     * stores a boosted copy for the pet's id; does nothing when no state is loaded.
     */
    private suspend fun applyWorkCompletionBonus() {
        // Apply bonus immediately to vitals
        val state = petEngine.state.value
        if (state != null) {
            // Happiness +15 and health +5, each capped at 100; happiness 90 becomes 100, not 105,
            // and health 60 becomes 65.
            val boostedVitals = state.vitals.copy(
                happiness = (state.vitals.happiness + 15).coerceAtMost(100),
                health = (state.vitals.health + 5).coerceAtMost(100)
            )
            db.vitalsDao().insertVitals(boostedVitals.toEntity(state.pet.id))
        }
    }
}
