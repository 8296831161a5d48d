package com.nordavik.ui.screens

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.hilt.navigation.compose.hiltViewModel
import com.nordavik.data.database.AppDatabase
import com.nordavik.data.models.Pet
import com.nordavik.data.models.PetStage
import com.nordavik.glyph.SharedDisplayService
import com.nordavik.glyph.sprites.AnimationDefinitions
import com.nordavik.glyph.sprites.AnimationRegistry
import com.nordavik.glyph.sprites.SpriteDefinitions
import com.nordavik.glyph.sprites.SpriteRegistry
import com.nordavik.license.LicenseManager
import com.nordavik.notifications.NotificationSnoozeManager
import com.nordavik.stubs.host.ServiceHost
import com.nordavik.stubs.weather.WeatherServer
import com.nordavik.ui.MainActivity
import com.nordavik.ui.viewmodels.MainViewModel
import com.nordavik.weather.WeatherService
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The settings screen as the app composes it, behind the licence gate, with the app's view model. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("NordaVikPrefs", Context.MODE_PRIVATE)
    private val started = mutableListOf<ActivityController<MainActivity>>()
    private lateinit var activity: MainActivity
    private lateinit var viewModel: MainViewModel

    /**
     * Starts the app with a grown pet "Rex" saved an hour ahead, so that the engine's start-up
     * catching up (display service, view model) finds no time to advance and writes nothing, then
     * composes the settings screen in the activity.
     */
    private fun open(devMode: Boolean = false) {
        prefs.edit().putBoolean("dev_mode_enabled", devMode).commit()
        runBlocking {
            AppDatabase.getInstance(app).petDao()
                .upsertPet(Pet(name = "Rex", stage = PetStage.ADULT, lastSavedAt = System.currentTimeMillis() + 3_600_000))
        }
        ServiceHost.serve(app, SharedDisplayService::class.java)
        activity = start()
        activity.setContent { SettingsScreen(hiltViewModel<MainViewModel>().also { viewModel = it }, {}) }
        waitFor("the pet") { shows("Rex · ADULT") }
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().also { started += it }.get()

    /**
     * Compose's main-thread dispatcher outlives the test; ending the compositions here, with the
     * looper idled, leaves it nothing pending that the next test's fresh looper would drop.
     */
    @After
    fun finish() {
        started.forEach { it.pause().stop().destroy() }
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [done], giving background work (Room, HTTP) up to 5 s. */
    private fun waitFor(what: String, done: () -> Boolean) {
        repeat(500) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("no $what; screen: ${labels()}")
    }

    private fun composeRoot(view: View): ViewRootForTest? = view as? ViewRootForTest
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { composeRoot(group.getChildAt(it)) } }

    /** Every semantics node, the topmost window (a shown dialog) first. */
    private fun nodes(): List<SemanticsNode> {
        val windows = ShadowDialog.getShownDialogs().filter { it.isShowing }.reversed().map { it.window!!.decorView } +
            activity.window.decorView
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::all)
        return windows.mapNotNull(::composeRoot).flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    private fun SemanticsNode.labels(): List<String> =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
            config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    private fun labels() = nodes().flatMap { it.labels() }

    private fun shows(label: String) = label in labels()

    private fun ancestorWith(label: String, has: (SemanticsNode) -> Boolean): SemanticsNode {
        var node: SemanticsNode? = nodes().firstOrNull { label in it.labels() } ?: error("no \"$label\" in ${labels()}")
        while (node != null && !has(node)) node = node.parent
        return node ?: error("\"$label\" has no such action")
    }

    private fun click(label: String) {
        ancestorWith(label) { SemanticsActions.OnClick in it.config }.config[SemanticsActions.OnClick].action!!()
        idle()
    }

    private fun type(fieldLabel: String, text: String) {
        ancestorWith(fieldLabel) { SemanticsActions.SetText in it.config }
            .config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        idle()
    }

    @Test
    fun sevenTapsOnTheNameTurnDeveloperModeOnAndShowTheDeveloperCard() {
        open()
        assertFalse(shows("Glyph Test"))
        repeat(7) { click("NordaVik") }
        waitFor("snackbar") { shows("Developer mode enabled") }
        assertTrue(shows("Glyph Test"))
        assertTrue(viewModel.devModeEnabled.value)
        assertTrue(prefs.getBoolean("dev_mode_enabled", false))
    }

    @Test
    fun preferencesAreWrittenUnderTheKeysMainActivityApplies() {
        open()
        assertEquals(0xFF6A1B9A.toInt(), activity.window.statusBarColor)
        click("Dark")
        click("Lock rotation")
        click("Keep screen on")
        assertEquals("dark", prefs.getString(MainActivity.PREF_THEME_MODE, null))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val next = start()
        idle()
        assertEquals(0xFF121212.toInt(), next.window.statusBarColor)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, next.requestedOrientation)
    }

    @Test
    fun snoozingEightHoursShowsItsSnackbarAndTheSnoozeState() {
        open()
        assertTrue(shows("Notifications are on"))
        click("Snooze 8h")
        waitFor("snackbar") { shows("Snoozed for 8 hours") }
        assertTrue(shows("Snoozed for 8h"))
        assertTrue(NotificationSnoozeManager(app).isSnoozed())
        click("Override system Do Not Disturb")
        assertTrue(NotificationSnoozeManager(app).shouldOverrideSystemDnd())
        click("Resume notifications")
        assertTrue(shows("Notifications are on"))
        assertFalse(NotificationSnoozeManager(app).isSnoozed())
    }

    @Test
    fun theCitySearchSavesTheCityAndShowsItsWeatherAndRefusesABadName() {
        val now = Instant.now()
        val server = WeatherServer.start(0, Clock.fixed(now, ZoneOffset.UTC))
        System.setProperty("nordavik.weather.geocoding.url", server.baseUrl())
        System.setProperty("nordavik.weather.forecast.url", server.baseUrl())
        try {
            open()
            type("City", "  Oslo ")
            click("Set City")
            val (latitude, longitude) = WeatherServer.coordinates("Oslo")
            val expected = WeatherServer.current(latitude, longitude, now)
            val line = "${WeatherService.getWeatherEmoji(expected.weatherCode())} ${expected.temperature().toInt()}°C " +
                "${WeatherService.getWeatherDescription(expected.weatherCode())} in Oslo"
            waitFor("the weather") { shows(line) }
            assertEquals("Oslo", prefs.getString("weather_city", null))

            type("City", "Oslo 1")
            click("Set City")
            assertTrue(shows("Invalid characters in city name"))
            // An unknown city: saved, its weather cleared. The search's spinner keeps the looper
            // busy until the failure's snackbar has gone, so only its message is left to see.
            type("City", "Atlantis")
            click("Set City")
            assertTrue(shows("Request timed out. Please try again."))
            assertFalse(shows(line))
            assertEquals("Atlantis", prefs.getString("weather_city", null))
        } finally {
            server.stop()
            System.clearProperty("nordavik.weather.geocoding.url")
            System.clearProperty("nordavik.weather.forecast.url")
        }
    }

    @Test
    fun resetGivesAFreshPet() {
        open()
        click("Reset pet")
        click("Reset")
        waitFor("a fresh pet") { shows("Noki · EGG") && shows("Pet reset") }
        assertEquals("Noki", runBlocking { AppDatabase.getInstance(app).petDao().getPet() }!!.name)
    }

    @Test
    fun activeHoursHapticsBrightnessAndWeatherOnGlyphAreSaved() {
        open()
        click("Active from later")
        waitFor("new hours") { shows("Active from 9:00") }
        assertEquals(9, runBlocking { AppDatabase.getInstance(app).petDao().getPet() }!!.activeHoursStart)
        click("Haptic feedback")
        assertFalse(prefs.getBoolean("haptics_enabled", true))
        assertTrue(shows("Glyph brightness: 100%"))
        nodes().first { SemanticsActions.SetProgress in it.config }.config[SemanticsActions.SetProgress].action!!(0.5f)
        waitFor("snackbar") { shows("Glyph brightness set to 50%") }
        assertEquals(2048, prefs.getInt("glyph_brightness", 0))
        click("Weather on Glyph")
        assertTrue(prefs.getBoolean("weather_on_glyph", false))
    }

    @Test
    fun aWrongCodeInTheLicenceCardShowsItsMessage() {
        open()
        type("Activation code", "WRONG-CODE-123")
        click("Activate")
        assertTrue(shows("Invalid activation code"))
        assertFalse(LicenseManager(app).isLicenseValid())
    }

    @Test
    fun eachDeveloperDialogOpensAndCloses() {
        open(devMode = true)
        click("Glyph Test")
        assertTrue(shows("Glyph Sprite Test"))
        click("Back")
        assertFalse(shows("Glyph Sprite Test"))

        click("Glyph Debug")
        waitFor("the checks") { shows("✓ Service found: com.nordavik.glyph.NordaVikToyService") }
        click("Zurück")
        assertFalse(shows("Debug Info"))

        click("Developer Screen")
        click("TEEN")
        waitFor("the new stage") { shows("Pet stage: TEEN") }
        click("Back")
        assertFalse(shows("Pet stage: TEEN"))
    }

    @Test
    fun theGlyphTestScreenListsSpritesAndPlaysAnAnimation() {
        val sprites = SpriteRegistry().also { SpriteDefinitions.registerAllSprites(it) }.getAllSpriteNames().sorted()
        val animations = AnimationRegistry().also { AnimationDefinitions.registerAllAnimations(it) }.getAllAnimationNames().sorted()
        open(devMode = true)
        click("Glyph Test")
        assertTrue(shows("Sprites (${sprites.size})"))
        assertTrue(shows(sprites.first()))
        click("Animations (${animations.size})")
        click(animations.first())
        click("Play")
        assertTrue(shows("Pause"))
        click("Pause")
        assertTrue(shows("Play"))
    }
}
