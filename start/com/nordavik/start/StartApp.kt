/*
 * Launches the real app once under Robolectric with native graphics. It first starts a local
 * WeatherServer on the system clock and sets both URL properties to it. It also installs
 * GlyphService and hosts SharedDisplayService through ServiceHost, before the launcher activity is
 * set up, so the app's binds and weather requests find them. After binding GlyphToyManager and
 * letting the main looper settle, it prints the screen's semantic texts and the matrix's last
 * frame. It then tries to save a PNG screenshot under target.
 */
package com.nordavik.start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.nordavik.glyph.SharedDisplayService
import com.nordavik.stubs.host.ServiceHost
import com.nordavik.stubs.weather.WeatherServer
import com.taltato.thirdparty.GlyphService
import com.taltato.thirdparty.GlyphToyManager
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start under Robolectric, its host here: the real NordaVikApplication and the launcher
 * activity from the manifest, with the stand-ins from stubs/ in place of the phone and the weather
 * server. It prints what the screen shows and the glyph matrix's last frame, and saves a screenshot.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val weather = WeatherServer.start()
        System.setProperty("nordavik.weather.geocoding.url", weather.baseUrl())
        System.setProperty("nordavik.weather.forecast.url", weather.baseUrl())
        val glyphService = GlyphService.install(app)
        // Registers the display service's binder for its own intent. This must happen before the
        // activity is set up, so the app's bindService call connects.
        ServiceHost.serve(app, SharedDisplayService::class.java)

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Finds the launcher activity's class from the launch intent. setup() takes it through
        // create, start, resume and visible.
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<android.app.Activity>, launch)
            .setup().get()
        val toyManager = GlyphToyManager(app)
        toyManager.bind()
        // Both the activity and the toy manager may have started background rendering, and this
        // waits for their first frames to reach the main thread.
        settle()

        println("== Screen (${activity.javaClass.simpleName})")
        // The unmerged tree lists each Text node separately instead of folding it into a merged
        // parent. The !! fails the run if no Compose root is found.
        texts(composeRoot(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode).forEach { println("  $it") }
        println("== Glyph matrix (last frame the phone's glyph service received)")
        println(glyphService.asText())

        val decor = activity.window.decorView
        val file = File("target/start-screen.png")
        // A failed screenshot only prints its message, so unbind and stop still run.
        runCatching {
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }.onSuccess { println("== Screenshot: ${file.absolutePath}") }
            .onFailure { println("== No screenshot: ${it.message}") }
        toyManager.unbind()
        weather.stop()
    }

    /** Lets the services' first frames (rendered on background threads) reach the main thread. */
    private fun settle() {
        // Twenty rounds of idling plus a 50 ms sleep give background threads about a second of
        // real time to post. A last idle then runs whatever the final sleep let through.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun composeRoot(view: View): ViewRootForTest? {
        // Depth-first search that returns the first ViewRootForTest found, or null if the view
        // tree has none.
        if (view is ViewRootForTest) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) composeRoot(view.getChildAt(i))?.let { return it }
        return null
    }

    private fun texts(node: SemanticsNode, out: MutableList<String> = mutableListOf()): List<String> {
        // Collects texts in pre-order, a node's own texts before its children's. Field contents
        // are put in square brackets to tell them apart from plain text.
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { out += "[${it.text}]" }
        node.children.forEach { texts(it, out) }
        return out
    }
}
