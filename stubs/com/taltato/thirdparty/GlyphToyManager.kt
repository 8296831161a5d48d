/*
 * Stand-in (stubs/) for the phone's glyph toy manager, which can't be had here: it binds the app's
 * toy service (action com.taltato.glyph.TOY, the app's package), sends it the glyph button's
 * messages (Message.what 1 with a Bundle whose "data" is change, action_down, action_up or aod),
 * then unbinds. Under Robolectric no system starts the service, so this does what the system would:
 * it finds the service for the action in the app's manifest through the package manager, creates
 * it with Robolectric's ServiceController and calls onBind, later onUnbind and onDestroy.
 */
package com.taltato.thirdparty

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.os.Messenger
import com.taltato.ketchum.GlyphToy
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.android.controller.ServiceController

class GlyphToyManager(private val context: Context = RuntimeEnvironment.getApplication()) {
    private val intent = Intent(ACTION).setPackage(context.packageName)
    private var controller: ServiceController<Service>? = null
    private var messenger: Messenger? = null

    /** Binds the app's toy service and returns it. */
    fun bind(): Service {
        val info = context.packageManager.resolveService(intent, 0)
            ?: throw IllegalStateException("${context.packageName} declares no service for $ACTION")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(info.serviceInfo.name) as Class<Service>
        val controller = Robolectric.buildService(type, intent).create()
        this.controller = controller
        messenger = Messenger(controller.get().onBind(intent))
        idle()
        return controller.get()
    }

    /** Sends one button message, [event] being CHANGE (long press), ACTION_DOWN, ACTION_UP or AOD. */
    fun send(event: String) {
        val message = Message.obtain(null, GlyphToy.MSG_GLYPH_TOY)
        message.data = Bundle().apply { putString("data", event) }
        (messenger ?: throw IllegalStateException("not bound")).send(message)
        idle()
    }

    fun unbind() {
        controller?.unbind()?.destroy()
        controller = null
        messenger = null
        idle()
    }

    /** The service's main-thread work (messages, posted callbacks) runs before a call returns. */
    private fun idle() = Shadows.shadowOf(Looper.getMainLooper()).idle()

    companion object {
        const val ACTION = "com.taltato.glyph.TOY"
        const val CHANGE = "change"
        const val ACTION_DOWN = "action_down"
        const val ACTION_UP = "action_up"
        const val AOD = "aod"
    }
}
