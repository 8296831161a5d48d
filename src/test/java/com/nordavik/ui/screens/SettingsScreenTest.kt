/*
 * Exercises the settings screen composed in the app's activity with its Hilt MainViewModel. open()
 * seeds an adult pet "Rex" and the developer-mode flag, starts the app and waits for start-up.
 * Each test then clicks by label and checks the screen, the "NordaVikPrefs" preferences, the Room
 * database, or helper classes built fresh from the context. The weather test runs a local
 * WeatherServer on a fixed clock and points the app at it through two system properties, which it
 * clears afterwards. The ScreenDriver is finished after each test.
 */
package com.nordavik.ui.screens

import android.content.Context
import android.content.pm.ActivityInfo
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.hilt.navigation.compose.hiltViewModel
import com.nordavik.ScreenDriver
import com.nordavik.data.database.AppDatabase
import com.nordavik.data.models.EventType
import com.nordavik.data.models.GameEvent
import com.nordavik.data.models.Pet
import com.nordavik.data.models.PetStage
import com.nordavik.data.models.Vitals
import com.nordavik.data.models.toEntity
import com.nordavik.data.models.toVitals
import com.nordavik.glyph.sprites.AnimationDefinitions
import com.nordavik.glyph.sprites.AnimationRegistry
import com.nordavik.glyph.sprites.SpriteDefinitions
import com.nordavik.glyph.sprites.SpriteRegistry
import com.nordavik.license.LicenseManager
import com.nordavik.notifications.NotificationSnoozeManager
import com.nordavik.stubs.weather.WeatherServer
import com.nordavik.ui.MainActivity
import com.nordavik.ui.viewmodels.MainViewModel
import com.nordavik.weather.WeatherService
import java.time.Clock
import java.time.Duration
import java.time.Instant
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The settings screen as the app composes it, behind the licence gate, with the app's view model. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The preferences file the app writes to. Tests read keys from it to confirm that a setting
     * was stored.
     */
    private val prefs = app.getSharedPreferences("NordaVikPrefs", Context.MODE_PRIVATE)
    private val screen = ScreenDriver(clockStep = Duration.ZERO)
    private val activity get() = screen.activity
    /**
     * Assigned inside the composition in open(), so it may only be read after open() has composed
     * the screen.
     */
    private lateinit var viewModel: MainViewModel

    /**
     * Starts the app with a grown pet "Rex" saved an hour ahead, so that the engine's start-up
     * catching up (display service, view model) finds no time to advance and writes nothing, then
     * composes the settings screen in the activity.
     */
    private fun open(devMode: Boolean = false) {
        // commit writes synchronously, so the flag is stored before the app starts and reads it.
        prefs.edit().putBoolean("dev_mode_enabled", devMode).commit()
        runBlocking {
            AppDatabase.getInstance(app).petDao()
                .upsertPet(Pet(name = "Rex", stage = PetStage.ADULT, lastSavedAt = System.currentTimeMillis() + 3_600_000))
        }
        screen.start()
        // Capturing the view model lets tests read its state, such as devModeEnabled. The second
        // argument is a no-op callback.
        activity.setContent { SettingsScreen(hiltViewModel<MainViewModel>().also { viewModel = it }, {}) }
        // The pet header shows name and stage together as "Rex · ADULT".
        screen.waitUntil("the pet") { shows("Rex · ADULT") }
        screen.waitForStartUp()
    }

    @After
    fun finish() = screen.finish()

    private fun shows(label: String) = label in screen.labels()

    @Test
    fun sevenTapsOnTheNameTurnDeveloperModeOnAndShowTheDeveloperCard() {
        open()
        assertFalse(shows("Glyph Test"))
        // The seventh tap of the run turns it on; an eighth changes nothing.
        repeat(8) { screen.click("NordaVik") }
        // After the snackbar, the developer card ("Glyph Test"), the view model's flag and the
        // stored pref must all be on.
        screen.waitUntil("snackbar") { shows("Developer mode enabled") }
        assertTrue(shows("Glyph Test"))
        assertTrue(viewModel.devModeEnabled.value)
        assertTrue(prefs.getBoolean("dev_mode_enabled", false))
    }

    @Test
    fun preferencesAreWrittenUnderTheKeysMainActivityApplies() {
        open()
        // The status bar colour before any theme change.
        assertEquals(0xFF6A1B9A.toInt(), activity.window.statusBarColor)
        screen.click("Dark")
        screen.click("Lock rotation")
        screen.click("Keep screen on")
        assertEquals("dark", prefs.getString(MainActivity.PREF_THEME_MODE, null))
        // In the activity already running, the orientation stays unspecified and the
        // keep-screen-on flag stays clear after these clicks.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // A freshly started second activity reads the stored dark theme and gets the dark status
        // bar colour. Its orientation is also unspecified.
        val next = screen.startActivity()
        screen.idle()
        assertEquals(0xFF121212.toInt(), next.window.statusBarColor)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, next.requestedOrientation)
    }

    @Test
    fun snoozingEightHoursShowsItsSnackbarAndTheSnoozeState() {
        open()
        assertTrue(shows("Notifications are on"))
        screen.click("Snooze 8h")
        screen.waitUntil("snackbar") { shows("Snoozed for 8 hours") }
        assertTrue(shows("Snoozed for 8h"))
        // A NotificationSnoozeManager newly built from the context sees the snooze, so the state
        // outlives the screen's own memory.
        assertTrue(NotificationSnoozeManager(app).isSnoozed())
        screen.click("Override system Do Not Disturb")
        assertTrue(NotificationSnoozeManager(app).shouldOverrideSystemDnd())
        // Resuming clears the snooze and brings back the "Notifications are on" text.
        screen.click("Resume notifications")
        assertTrue(shows("Notifications are on"))
        assertFalse(NotificationSnoozeManager(app).isSnoozed())
    }

    @Test
    fun theCitySearchShowsTheCitysWeatherTheSwitchTurnsItOffAndOnAndABadNameIsRefused() {
        val now = Instant.now()
        // The fixed clock makes the server's forecast use this same instant, so the line computed
        // below from WeatherServer.current matches what the app is sent.
        val server = WeatherServer.start(0, Clock.fixed(now, ZoneOffset.UTC))
        System.setProperty("nordavik.weather.geocoding.url", server.baseUrl())
        System.setProperty("nordavik.weather.forecast.url", server.baseUrl())
        try {
            open()
            // The input has surrounding spaces, but the stored city must be "Oslo".
            screen.type("City", "  Oslo ")
            screen.click("Set City")
            val (latitude, longitude) = WeatherServer.coordinates("Oslo")
            val expected = WeatherServer.current(latitude, longitude, now)
            // The expected line is the emoji, the temperature truncated to whole degrees by toInt
            // (3.7 gives 3), the description and "in Oslo".
            val line = "${WeatherService.getWeatherEmoji(expected.weatherCode())} ${expected.temperature().toInt()}°C " +
                "${WeatherService.getWeatherDescription(expected.weatherCode())} in Oslo"
            screen.waitUntil("the weather") { shows(line) }
            assertEquals("Oslo", prefs.getString("weather_city", null))

            screen.click("Weather")
            // Turning weather off hides the line and stores false. Turning it on again shows the
            // line and stores true.
            screen.waitUntil("the weather off") { !shows(line) && !prefs.getBoolean("weather_enabled", true) }
            screen.click("Weather")
            screen.waitUntil("the weather again") { shows(line) }
            assertTrue(prefs.getBoolean("weather_enabled", false))

            screen.type("City", "Oslo 1")
            screen.click("Set City")
            // A digit is refused at once, with no wait for a request.
            assertTrue(shows("Invalid characters in city name"))
            // An unknown city: saved, its weather cleared. The search's spinner keeps the looper
            // busy until the failure's snackbar has gone, so only its message is left to see.
            screen.type("City", "Atlantis")
            screen.click("Set City")
            assertTrue(shows("Request timed out. Please try again."))
            assertFalse(shows(line))
            // The unknown name is still stored as the city.
            assertEquals("Atlantis", prefs.getString("weather_city", null))
        } finally {
            // Runs even when an assertion fails, so neither the server nor the URL properties
            // outlive this test.
            server.stop()
            System.clearProperty("nordavik.weather.geocoding.url")
            System.clearProperty("nordavik.weather.forecast.url")
        }
    }

    @Test
    fun resetWipesTheDataAndGivesAFreshEgg() {
        val db = AppDatabase.getInstance(app)
        runBlocking {
            // Puts a vitals row with hunger 5 and a FEED event for pet 1 in place before open(),
            // so the reset has something to remove.
            db.vitalsDao().insertVitals(Vitals(hunger = 5).toEntity())
            db.eventDao().insertEvent(GameEvent(petId = 1, type = EventType.FEED))
        }
        open()
        screen.click("Reset pet")
        // "Reset pet" opens a confirmation, and its "Reset" button performs the reset.
        screen.click("Reset")
        screen.waitUntil("a fresh pet") { shows("Noki · EGG") && shows("Pet reset") }
        val pet = runBlocking { db.petDao().getPet() }!!
        assertEquals("Noki" to PetStage.EGG, pet.name to pet.stage)
        // After the reset, the latest vitals equal the defaults and no event is left.
        assertEquals(Vitals(), runBlocking { db.vitalsDao().getLatestVitals()!!.toVitals() })
        assertTrue(runBlocking { db.eventDao().getRecentEvents(1) }.isEmpty())
    }

    @Test
    fun activeHoursHapticsBrightnessAndWeatherOnGlyphAreSaved() {
        open()
        // One step later gives 9:00, stored as activeHoursStart 9 in the pet row.
        screen.click("Active from later")
        screen.waitUntil("new hours") { shows("Active from 9:00") }
        assertEquals(9, runBlocking { AppDatabase.getInstance(app).petDao().getPet() }!!.activeHoursStart)
        screen.click("Haptic feedback")
        // The default true means an absent key counts as on, so false here shows an explicit
        // write.
        assertFalse(prefs.getBoolean("haptics_enabled", true))
        assertTrue(shows("Glyph brightness: 100%"))
        // Moves the slider by invoking its SetProgress action with 0.5, as a drag would. The first
        // node offering SetProgress is the brightness slider.
        screen.nodes().first { SemanticsActions.SetProgress in it.config }.config[SemanticsActions.SetProgress].action!!(0.5f)
        screen.waitUntil("snackbar") { shows("Glyph brightness set to 50%") }
        // 50% is stored as 2048 under glyph_brightness.
        assertEquals(2048, prefs.getInt("glyph_brightness", 0))
        screen.click("Weather on Glyph")
        assertTrue(prefs.getBoolean("weather_on_glyph", false))
    }

    @Test
    fun aWrongCodeInTheLicenceCardShowsItsMessage() {
        open()
        screen.type("Activation code", "WRONG-CODE-123")
        screen.click("Activate")
        assertTrue(shows("Invalid activation code"))
        // A LicenseManager built fresh still reports no valid licence after the rejection.
        assertFalse(LicenseManager(app).isLicenseValid())
    }

    @Test
    fun eachDeveloperDialogOpensAndCloses() {
        // With devMode true, the developer card's buttons are present from the start.
        open(devMode = true)
        screen.click("Glyph Test")
        assertTrue(shows("Glyph Sprite Test"))
        screen.click("Back")
        assertFalse(shows("Glyph Sprite Test"))

        screen.click("Glyph Debug")
        // The debug dialog runs checks, one of which finds the toy service by class name. Its
        // "Zurück" button closes it, after which "Debug Info" is gone.
        screen.waitUntil("the checks") { shows("✓ Service found: com.nordavik.glyph.NordaVikToyService") }
        screen.click("Zurück")
        assertFalse(shows("Debug Info"))

        screen.click("Developer Screen")
        // In the developer screen, "TEEN" changes the pet's stage, which then reads "Pet stage:
        // TEEN".
        screen.click("TEEN")
        screen.waitUntil("the new stage") { shows("Pet stage: TEEN") }
        screen.click("Back")
        assertFalse(shows("Pet stage: TEEN"))
    }

    @Test
    fun theGlyphTestScreenListsSpritesAndPlaysAnAnimation() {
        // Registries filled independently by the same definitions give the expected count and the
        // alphabetically first name.
        val sprites = SpriteRegistry().also { SpriteDefinitions.registerAllSprites(it) }.getAllSpriteNames().sorted()
        val animations = AnimationRegistry().also { AnimationDefinitions.registerAllAnimations(it) }.getAllAnimationNames().sorted()
        open(devMode = true)
        screen.click("Glyph Test")
        assertTrue(shows("Sprites (${sprites.size})"))
        assertTrue(shows(sprites.first()))
        // Switches to the animations tab and selects its first entry. Play then turns into Pause,
        // and Pause back into Play.
        screen.click("Animations (${animations.size})")
        screen.click(animations.first())
        screen.click("Play")
        assertTrue(shows("Pause"))
        screen.click("Pause")
        assertTrue(shows("Play"))
    }
}
