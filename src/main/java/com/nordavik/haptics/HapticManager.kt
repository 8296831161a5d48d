/*
 * Turns pet actions, mood and evolution events into short one-shot vibrations on the device's
 * default vibrator. Public calls first check an enabled flag, then pick a pattern. Patterns with
 * several pulses run as coroutines on a shared background scope, so the pauses between pulses
 * never block the caller. One looping job plays mood-dependent pips after random waits until it is
 * stopped, disabled or disposed.
 */
package com.nordavik.haptics

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import com.nordavik.data.models.Mood
import com.nordavik.engine.PetEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.random.Random

/**
 * Manages haptic feedback for pet interactions and mood-based random pips.
 */
class HapticManager(private val context: Context) {

    private val vibrator: Vibrator =
        (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator

    /**
     * SupervisorJob keeps a failure in one pattern coroutine from cancelling the pip loop or other
     * patterns running on the same scope.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * Holds at most one pip loop; startRandomPips cancels the old loop before it stores a new one.
     */
    private var randomPipJob: Job? = null
    private var isEnabled = true

    companion object {
        private const val ACTION_DURATION = 25L
        private const val HAPPY_PULSE = 15L
        private const val SAD_PULSE = 30L
        private const val PIP_DURATION = 10L
    }

    /**
     * Disabling ends the pip loop, but action patterns that are already running are not tracked
     * and play to the end.
     */
    fun setEnabled(enabled: Boolean) {
        isEnabled = enabled
        if (!enabled) {
            stopRandomPips()
        }
    }

    /**
     * Starts random Tamagotchi-style pips based on mood.
     */
    fun startRandomPips(mood: Mood) {
        if (!isEnabled) return
        // Cancelling first means that calling again with a new mood swaps the loop instead of
        // stacking a second one.
        stopRandomPips()

        randomPipJob = scope.launch {
            while (isActive) {
                // The mood is captured when the loop starts, so a caller must restart the loop to
                // follow a mood change. The upper bound is exclusive: HAPPY waits 60000 to 119999
                // ms.
                val delayTime = when (mood) {
                    Mood.ECSTATIC -> Random.nextLong(30000, 60000) // 30-60 seconds
                    Mood.HAPPY -> Random.nextLong(60000, 120000) // 1-2 minutes
                    Mood.NEUTRAL -> Random.nextLong(120000, 300000) // 2-5 minutes
                    Mood.SAD -> Random.nextLong(300000, 600000) // 5-10 minutes
                    Mood.SLEEPY -> Random.nextLong(300000, 600000) // 5-10 minutes
                    Mood.SICK -> Random.nextLong(600000, 900000) // 10-15 minutes
                }

                // delay can be cancelled, so a stop during the wait ends the loop without a final
                // pip.
                delay(delayTime)

                // NEUTRAL and SLEEPY fall to the else branch and get idle pips.
                when (mood) {
                    Mood.ECSTATIC, Mood.HAPPY -> playHappyPip()
                    Mood.SAD, Mood.SICK -> playSadPip()
                    else -> playIdlePip()
                }
            }
        }
    }

    /**
     * Stops random pips.
     */
    fun stopRandomPips() {
        randomPipJob?.cancel()
        randomPipJob = null
    }

    /**
     * Plays feedback for a user action.
     */
    fun playActionFeedback(action: PetEngine.Action) {
        if (!isEnabled) return

        when (action) {
            PetEngine.Action.Feed -> playFeedingPattern()
            PetEngine.Action.Play -> playPlayPattern()
            PetEngine.Action.Clean -> playCleanPattern()
            PetEngine.Action.Pet -> playPetPattern()
            PetEngine.Action.SleepToggle -> playSleepPattern()
            else -> playNormalPip()
        }
    }

    /**
     * Plays evolution celebration pattern.
     */
    fun playEvolutionPattern() {
        if (!isEnabled) return

        // Pulse i lasts 10 + 10i ms at amplitude 50 + 50i, so it runs from 10 ms at 50 up to 50 ms
        // at 250. Each pulse is followed by a 100 ms pause.
        scope.launch {
            // Five ascending pips
            repeat(5) { i ->
                vibrate(10L + i * 10, 50 + i * 50)
                delay(100)
            }
        }
    }

    private fun playNormalPip() {
        vibrate(PIP_DURATION, 100)
    }

    private fun playHappyPip() {
        scope.launch {
            // Tamagotchi-style double pip (bip-bip)
            vibrate(HAPPY_PULSE, 150)
            // The 50 ms gap after a 15 ms pulse keeps the two pips distinct.
            delay(50)
            vibrate(HAPPY_PULSE, 150)
        }
    }

    private fun playSadPip() {
        vibrate(SAD_PULSE, 50)
    }

    private fun playIdlePip() {
        // Random Tamagotchi idle sounds translated to haptic patterns
        val patterns = listOf(
            { vibrate(10, 60) }, // Random beep
            {
                scope.launch {
                    vibrate(8, 50)
                    delay(30)
                    vibrate(8, 50)
                }
            }, // 2 random chirps
            { vibrate(20, 40) }, // Longer beep
            {
                scope.launch {
                    repeat(3) {
                        vibrate(5, 40)
                        delay(50)
                    }
                }
            }, // 3 short beeps
            { vibrate(40, 30) } // Very light buzz
        )
        // Picks one of five lambdas at random. The multi-pulse lambdas launch their own
        // coroutines, so this call returns at once.
        patterns.random().invoke()
    }

    private fun playFeedingPattern() {
        // 3 crunching vibrations
        scope.launch {
            repeat(3) {
                vibrate(ACTION_DURATION, 100)
                delay(150)
            }
        }
    }

    private fun playPlayPattern() {
        // 4 bouncing vibrations
        scope.launch {
            repeat(4) {
                // 25 - 10 gives 15 ms pulses, shorter than the feeding pulses.
                vibrate(ACTION_DURATION - 10, 150)
                delay(100)
            }
        }
    }

    private fun playCleanPattern() {
        // Scrubbing motion - rapid short pulses
        scope.launch {
            repeat(5) {
                vibrate(10, 75)
                delay(50)
            }
        }
    }

    private fun playPetPattern() {
        // Soft strokes - 2 gentle strokes
        scope.launch {
            repeat(2) {
                vibrate(50, 50) // Long, soft
                delay(200)
            }
        }
    }

    private fun playSleepPattern() {
        // Single soft vibration to indicate toggle
        vibrate(100, 30)
    }

    /**
     * The amplitude is clamped into 1..255, so values outside that range become the nearest bound;
     * for example, 300 becomes 255.
     */
    private fun vibrate(duration: Long, amplitude: Int = -1) {
        val effect = VibrationEffect.createOneShot(
            duration,
            amplitude.coerceIn(1, 255)
        )
        vibrator.vibrate(effect)
    }

    /**
     * Cleans up resources.
     */
    fun dispose() {
        // Cancels the pip loop and all running patterns. After this, patterns launched on the
        // scope no longer run.
        scope.cancel()
    }
}
