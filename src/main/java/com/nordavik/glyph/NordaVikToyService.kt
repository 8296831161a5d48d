package com.nordavik.glyph

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.nordavik.glyph.sprites.WorldObject
import com.taltato.ketchum.GlyphMatrixManager

/**
 * Glyph Matrix Toy service for NordaVik
 * Handles display on the Glyph Matrix and brightness adjustment
 */
class NordaVikToyService : GlyphMatrixService("NordaVikToy"), SharedDisplayService.DisplayUpdateListener {

    companion object {
        private const val TAG = "NordaVikToyService"
        const val ACTION_BRIGHTNESS_CHANGED = "com.nordavik.BRIGHTNESS_CHANGED"
        const val EXTRA_BRIGHTNESS = "brightness"

        // Brightness constants
        const val DEFAULT_BRIGHTNESS = 4096
        /**
         * 820 of 4096 is about 20%; updateBrightness never lets the level drop below this.
         */
        const val MIN_BRIGHTNESS = 820  // ~20% brightness
        const val MAX_BRIGHTNESS = 4096
    }

    private var sharedDisplayService: SharedDisplayService? = null
    private var isServiceBound = false
    private var userBrightness = DEFAULT_BRIGHTNESS

    // Broadcast receiver for brightness changes
    private val brightnessReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == ACTION_BRIGHTNESS_CHANGED) {
                // A missing extra gives 255, which updateBrightness raises to MIN_BRIGHTNESS.
                val brightness = intent.getIntExtra(EXTRA_BRIGHTNESS, 255)
                updateBrightness(brightness)
            }
        }
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast holds only when the binder comes from SharedDisplayService's LocalBinder;
            // any other binder type throws ClassCastException.
            val binder = service as SharedDisplayService.LocalBinder
            sharedDisplayService = binder.getService()
            sharedDisplayService?.addDisplayUpdateListener(this@NordaVikToyService)
            isServiceBound = true
            Log.d(TAG, "Connected to SharedDisplayService")
        }

        override fun onServiceDisconnected(name: ComponentName) {
            sharedDisplayService?.removeDisplayUpdateListener(this@NordaVikToyService)
            sharedDisplayService = null
            Log.d(TAG, "Disconnected from SharedDisplayService")
        }
    }

    override fun performOnServiceConnected(
        context: Context,
        glyphMatrixManager: GlyphMatrixManager
    ) {
        Log.d(TAG, "Glyph service connected (matrix: ${matrixSize}x${matrixSize}, touch: $hasTouchSupport)")

        // Load saved brightness from SharedPreferences
        val prefs = context.getSharedPreferences("NordaVikPrefs", Context.MODE_PRIVATE)
        userBrightness = prefs.getInt("glyph_brightness", DEFAULT_BRIGHTNESS)
        // The percentage is relative to full scale; for example, 2048 logs 50%.
        Log.d(TAG, "Loaded brightness: $userBrightness (${userBrightness * 100 / DEFAULT_BRIGHTNESS}%)")

        // Register brightness receiver
        val filter = IntentFilter(ACTION_BRIGHTNESS_CHANGED)
        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from inside the app.
        context.registerReceiver(brightnessReceiver, filter, Context.RECEIVER_NOT_EXPORTED)

        // Bind to SharedDisplayService
        val intent = Intent(context, SharedDisplayService::class.java)
        isServiceBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun performOnServiceDisconnected(context: Context) {
        Log.d(TAG, "Glyph service disconnected")

        // Unregister brightness receiver
        try {
            // unregisterReceiver throws when the receiver is not registered, so a second
            // disconnect only logs a warning.
            context.unregisterReceiver(brightnessReceiver)
        } catch (e: Exception) {
            Log.w(TAG, "Brightness receiver already unregistered")
        }

        // The flag is set when bindService takes the binding, so it is released even if the
        // connection never completed or has dropped; a second disconnect finds it cleared.
        if (isServiceBound) {
            sharedDisplayService?.removeDisplayUpdateListener(this)
            context.unbindService(serviceConnection)
            isServiceBound = false
        }
    }

    /**
     * Update the Glyph Matrix with the shared display buffer
     * Applies the user brightness multiplier
     * Downscales the 25x25 buffer if the matrix is smaller
     */
    override fun onDisplayUpdate(buffer: IntArray, worldObjects: List<WorldObject>?) {
        // The buffer is treated as 25x25 row-major; matrices of size 25 or larger receive it
        // unscaled.
        var adjustedBuffer = buffer

        // Downscale the 25x25 buffer for smaller matrices
        if (matrixSize < 25) {
            adjustedBuffer = downscaleBuffer(adjustedBuffer, 25, matrixSize)
        }

        // Apply brightness
        if (userBrightness < DEFAULT_BRIGHTNESS) {
            adjustedBuffer = adjustedBuffer.map { pixel ->
                if (pixel > 0) {
                    // Apply brightness multiplier
                    val brightness = (pixel.toLong() * userBrightness / DEFAULT_BRIGHTNESS).toInt()
                    brightness.coerceIn(0, DEFAULT_BRIGHTNESS)
                } else {
                    // Zero and negative pixels are sent as 0.
                    0
                }
            }.toIntArray()
        }

        // Send matrix with adjusted buffer
        glyphMatrixManager?.setMatrixFrame(adjustedBuffer)
    }

    /**
     * Downscale buffer from source size to target size
     * Each target pixel takes the brightest pixel of its source region
     */
    private fun downscaleBuffer(source: IntArray, sourceSize: Int, targetSize: Int): IntArray {
        val result = IntArray(targetSize * targetSize)
        // For 25 to 13, scale is about 1.923, so target x 1 covers source columns 1 and 2.
        val scale = sourceSize.toFloat() / targetSize.toFloat()

        for (targetY in 0 until targetSize) {
            for (targetX in 0 until targetSize) {
                // Sample from source
                val sourceX = (targetX * scale).toInt()
                val sourceY = (targetY * scale).toInt()
                // Because scale is above 1 here, every region holds at least one source pixel; the
                // cap keeps the last region inside the source.
                val sourceX2 = ((targetX + 1) * scale).toInt().coerceAtMost(sourceSize)
                val sourceY2 = ((targetY + 1) * scale).toInt().coerceAtMost(sourceSize)

                // Find max brightness in source region
                var maxBrightness = 0
                for (y in sourceY until sourceY2) {
                    for (x in sourceX until sourceX2) {
                        val idx = y * sourceSize + x
                        maxBrightness = maxOf(maxBrightness, source[idx])
                    }
                }

                result[targetY * targetSize + targetX] = maxBrightness
            }
        }

        return result
    }

    // Touch event callbacks - triggered by Glyph Matrix hardware button
    override fun onTouchPointPressed() {
        Log.d(TAG, "Button pressed")
    }

    override fun onTouchPointReleased() {
        Log.d(TAG, "Button released")
    }

    override fun onTouchPointLongPress() {
        // Long press on Glyph Matrix button - trigger action on main screen
        Log.d(TAG, "Long press detected - triggering action")
        // Does nothing until SharedDisplayService is bound.
        sharedDisplayService?.onLongPress()
    }

    override fun onAODUpdate() {
        // Called for AOD (Always On Display) updates
        Log.d(TAG, "AOD update requested")
    }

    /**
     * Update brightness for Glyph Matrix
     * Called when a brightness change broadcast is received
     */
    fun updateBrightness(brightness: Int) {
        userBrightness = brightness.coerceIn(MIN_BRIGHTNESS, MAX_BRIGHTNESS)
        Log.d(TAG, "Brightness updated to: $userBrightness (${userBrightness * 100 / DEFAULT_BRIGHTNESS}%)")
    }
}
