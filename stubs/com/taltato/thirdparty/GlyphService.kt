/*
 * Stand-in (stubs/) for the phone's glyph system service, which can't be had here: the service at
 * component com.taltato.thirdparty/.GlyphService (action com.taltato.thirdparty.bind_glyphservice)
 * that GlyphMatrixManager.init binds. It authorizes the registration of its own device, keeps the
 * last frame each call sends, and prints a frame as text.
 * Under Robolectric, GlyphService.install() makes bindService for that component connect to it.
 */
package com.taltato.thirdparty

import android.app.Application
import android.content.ComponentName
import com.taltato.ketchum.Glyph
import com.taltato.ketchum.GlyphMatrixManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.util.ReflectionHelpers

/**
 * The glyph service of a phone whose device name is [device]: 25x25 for Glyph.DEVICE_23112,
 * 13x13 for Glyph.DEVICE_25111p.
 */
class GlyphService(val device: String = Glyph.DEVICE_23112) : IGlyphService.Stub() {
    /** Matrix side of this phone. */
    val side = if (device == Glyph.DEVICE_25111p) 13 else 25

    @Volatile var registeredDevice: String? = null
        private set

    /** Last frame from setMatrixColors: side x side values, row-major, 0..4095. */
    @Volatile var frame: IntArray? = null
        private set

    /** Last frame from setAppMatrixColors; null again after closeAppMatrix. */
    @Volatile var appFrame: IntArray? = null
        private set

    /** Last value given to setGlyphMatrixTimeout, null before any call. */
    @Volatile var timeout: Boolean? = null
        private set

    /** Registration is authorized only for this phone's own device name. */
    override fun registerMatrixSDK(device: String): Boolean {
        registeredDevice = device
        return device == this.device
    }

    override fun setMatrixColors(colors: IntArray) {
        frame = lit(colors)
    }

    override fun setAppMatrixColors(colors: IntArray) {
        appFrame = lit(colors)
    }

    override fun closeAppMatrix() {
        appFrame = null
    }

    override fun setGlyphMatrixTimeout(isOpen: Boolean) {
        timeout = isOpen
    }

    /** The LEDs take side x side values; brightness beyond 0..4095 is clipped to it. */
    private fun lit(colors: IntArray): IntArray {
        require(colors.size == side * side) { "frame of ${colors.size} values, the matrix has ${side * side}" }
        return IntArray(colors.size) { colors[it].coerceIn(0, 4095) }
    }

    /** The frame as side lines of text: '.' off, then '-', '+' and '#' for each third of brightness. */
    fun asText(values: IntArray? = frame): String {
        val frame = values ?: return "(no frame)"
        return frame.toList().chunked(side).joinToString("\n") { row ->
            row.joinToString("") { value ->
                when {
                    value == 0 -> "."
                    value <= 1365 -> "-"
                    value <= 2730 -> "+"
                    else -> "#"
                }
            }
        }
    }

    companion object {
        val COMPONENT = ComponentName("com.taltato.thirdparty", "com.taltato.thirdparty.GlyphService")

        /**
         * Puts a new phone service in place: bindService for [COMPONENT] connects to it (on the main
         * looper). As in a new app process, the SDK's process-wide GlyphMatrixManager starts anew.
         * As on Android, unbindService reports no disconnection (Robolectric's default does), so a
         * frame queued before GlyphMatrixManager.unInit (turnOff's blank frame) still reaches the phone.
         */
        fun install(
            application: Application = RuntimeEnvironment.getApplication(),
            device: String = Glyph.DEVICE_23112
        ): GlyphService {
            ReflectionHelpers.setStaticField(GlyphMatrixManager::class.java, "mInstance", null)
            return GlyphService(device).also {
                Shadows.shadowOf(application).setComponentNameAndServiceForBindService(COMPONENT, it)
                Shadows.shadowOf(application).setUnbindServiceCallsOnServiceDisconnected(false)
            }
        }
    }
}
