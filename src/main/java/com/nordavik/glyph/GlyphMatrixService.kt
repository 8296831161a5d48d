package com.nordavik.glyph

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.util.Log
import com.taltato.ketchum.Common
import com.taltato.ketchum.Glyph
import com.taltato.ketchum.GlyphMatrixManager
import com.taltato.ketchum.GlyphToy

/**
 * Abstract base class for Nothing Glyph Matrix services.
 * Subclass and implement [performOnServiceConnected] and [performOnServiceDisconnected].
 */
abstract class GlyphMatrixService(private val tag: String) : Service() {

    companion object {
        private const val LOG_TAG = "GlyphMatrixService"
    }

    protected var glyphMatrixManager: GlyphMatrixManager? = null

    protected var matrixSize: Int = 25
        private set

    protected var hasTouchSupport: Boolean = true
        private set

    /**
     * This uses the main looper, so every touch and AOD callback runs on the main thread.
     */
    private val buttonPressedHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                GlyphToy.MSG_GLYPH_TOY -> {
                    // Messages without a "data" string are ignored.
                    val data = msg.data?.getString("data") ?: return
                    // Touch events are dropped when hasTouchSupport is false, while "aod" is
                    // always delivered.
                    when (data) {
                        "change" -> if (hasTouchSupport) onTouchPointLongPress()
                        "aod" -> onAODUpdate()
                        "action_up" -> if (hasTouchSupport) onTouchPointReleased()
                        "action_down" -> if (hasTouchSupport) onTouchPointPressed()
                    }
                }
                else -> {
                    Log.d(LOG_TAG, "Message: ${msg.what}")
                    // Unknown codes fall through to the default Handler.
                    super.handleMessage(msg)
                }
            }
        }
    }

    /**
     * Clients send button messages to this Messenger's binder, which onBind returns.
     */
    private val serviceMessenger: Messenger = Messenger(buttonPressedHandler)

    private val gmmCallback: GlyphMatrixManager.Callback = object : GlyphMatrixManager.Callback {
        override fun onServiceConnected(name: ComponentName) {
            // If onUnbind has already cleared the manager, a late connection is ignored.
            glyphMatrixManager?.let { gmm ->
                Log.d(LOG_TAG, "$tag: onServiceConnected")

                // Detect device matrix size and capabilities
                matrixSize = try {
                    Common.getDeviceMatrixLength()
                } catch (e: Exception) {
                    // When detection fails, the size falls back to 25, which selects the 25x25
                    // registration below.
                    Log.w(LOG_TAG, "Could not detect matrix length, defaulting to 25: ${e.message}")
                    25
                }

                Log.d(LOG_TAG, "$tag: Detected matrix size: $matrixSize")

                // Any size other than 13 registers as the 25x25 device.
                when (matrixSize) {
                    13 -> {
                        // Phone (4a) Pro - 13x13 matrix, no touch support
                        gmm.register(Glyph.DEVICE_25111p)
                        hasTouchSupport = false
                        Log.d(LOG_TAG, "$tag: Registered as Phone (4a) Pro (13x13, no touch)")
                    }
                    else -> {
                        // Default to Phone (3) - 25x25 matrix, touch enabled
                        gmm.register(Glyph.DEVICE_23112)
                        hasTouchSupport = true
                        Log.d(LOG_TAG, "$tag: Registered as Phone (3) (25x25, touch enabled)")
                    }
                }

                // matrixSize and hasTouchSupport are already set when subclasses are notified.
                performOnServiceConnected(applicationContext, gmm)
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Service disconnected
        }
    }

    override fun startService(intent: Intent): ComponentName? {
        Log.d(LOG_TAG, "$tag: startService")
        return super.startService(intent)
    }

    override fun onBind(intent: Intent): IBinder? {
        Log.d(LOG_TAG, "$tag: onBind")
        // If getInstance returns null, the binder is still returned, but performOnServiceConnected
        // never runs.
        GlyphMatrixManager.getInstance(applicationContext)?.let { gmm ->
            glyphMatrixManager = gmm
            gmm.init(gmmCallback)
            Log.d(LOG_TAG, "$tag: onBind completed")
        }
        return serviceMessenger.binder
    }

    override fun onUnbind(intent: Intent): Boolean {
        Log.d(LOG_TAG, "$tag: onUnbind")
        if (glyphMatrixManager != null) {
            Log.d(LOG_TAG, "$tag: onServiceDisconnected")
            // The subclass is notified before turnOff and unInit, while the manager is still
            // usable.
            performOnServiceDisconnected(applicationContext)
        }
        glyphMatrixManager?.let { gmm ->
            gmm.turnOff()
            gmm.unInit()
        }
        glyphMatrixManager = null
        // Returning false means onRebind is not called, so a later bind goes through onBind again.
        return false
    }

    /**
     * Called when the GlyphMatrix service is connected and ready to display.
     */
    open fun performOnServiceConnected(context: Context, glyphMatrixManager: GlyphMatrixManager) {}

    /**
     * Called before the GlyphMatrix service disconnects.
     */
    open fun performOnServiceDisconnected(context: Context) {}

    /**
     * Called when a long press on the touch point is detected.
     * Only available on Phone (3) - not supported on Phone (4a) Pro
     */
    open fun onTouchPointLongPress() {}

    /**
     * Called on an AOD update.
     */
    open fun onAODUpdate() {}

    /**
     * Called when the touch point is pressed down.
     * Only available on Phone (3) - not supported on Phone (4a) Pro
     */
    open fun onTouchPointPressed() {}

    /**
     * Called when the touch point is released.
     * Only available on Phone (3) - not supported on Phone (4a) Pro
     */
    open fun onTouchPointReleased() {}
}
