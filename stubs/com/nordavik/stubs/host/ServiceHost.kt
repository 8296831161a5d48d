/*
 * Stand-in (stubs/) for the part of Android that Robolectric leaves out: on bindService with
 * BIND_AUTO_CREATE, Android creates the app's service and hands its binder to the caller, while
 * Robolectric only hands out a binder registered for that component. serve() creates the service as
 * Android would (onCreate, so a Hilt service is injected) and registers its binder.
 */
package com.nordavik.stubs.host

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

object ServiceHost {
    /** Creates [type] and makes the app's bindService calls for it connect to its binder. */
    fun <T : Service> serve(app: Application, type: Class<T>): ServiceController<T> {
        val intent = Intent(app, type)
        val controller = Robolectric.buildService(type, intent).create()
        // Keyed by the intent, so the default binder (GlyphService's stand-in) stays for other components.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent,
            ComponentName(app, type),
            controller.get().onBind(intent)
        )
        return controller
    }
}
