/*
 * Drives the app's screens under Robolectric through ScreenDriver. Each test seeds the Room
 * database and shared preferences, then starts the activity. Some tests replace the activity's
 * content with a chosen composable. The test then clicks and types by label and polls the
 * semantics labels until the expected state appears. Assertions check both the screen and the rows
 * written to the database, so a pass shows that a UI action reached storage. The driver is
 * finished after every test.
 */
package com.nordavik.ui

import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.hilt.navigation.compose.hiltViewModel
import java.time.Duration
import com.nordavik.ScreenDriver
import com.nordavik.TestHelpers
import com.nordavik.labels
import com.nordavik.withDescendants
import com.nordavik.data.database.AppDatabase
import com.nordavik.data.models.Pet
import com.nordavik.data.models.PetStage
import com.nordavik.data.models.Vitals
import com.nordavik.data.models.toEntity
import com.nordavik.ui.screens.HomeScreen
import com.nordavik.ui.viewmodels.MainViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The screens driven through the Compose semantics tree of MainActivity and of its dialogs. */
@RunWith(RobolectricTestRunner::class)
class MainScreensTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks AppDatabase.getInstance again instead of holding one instance in
     * a field.
     */
    private val db get() = AppDatabase.getInstance(app)
    private val screen = ScreenDriver(clockStep = Duration.ofMillis(20))

    @After
    fun tearDown() = screen.finish()

    /** A pet saved ahead of now, so the start-up catch-up (advanceTo) leaves it as seeded. */
    private fun seed(pet: Pet, vitals: Vitals = Vitals()) = runBlocking {
        db.petDao().upsertPet(pet.copy(lastSavedAt = System.currentTimeMillis() + 600_000))
        db.vitalsDao().insertVitals(vitals.toEntity())
        // Marks the first launch as done, so the first-launch dialog stays closed. The
        // first-launch test does not call seed and leaves this flag unset.
        app.getSharedPreferences("NordaVikPrefs", 0).edit().putBoolean("first_launch", false).commit()
    }

    private fun pet() = runBlocking { db.petDao().getPet() }

    /**
     * Takes the first node in tree order that accepts SetText, which is the first editable field.
     * Returns null if that node has no EditableText, and throws NoSuchElementException if there is
     * no field at all.
     */
    private fun fieldText() = screen.nodes().first { SemanticsActions.SetText in it.config }.config.getOrNull(SemanticsProperties.EditableText)?.text
    /**
     * Returns the label that directly follows the given one in label order, which is where a
     * vital's value sits after its name ("Hunger", then "40"). Returns null when the label is the
     * last one.
     */
    private fun badge(label: String) = screen.labels().let { it.getOrNull(it.indexOf(label) + 1) }

    @Test
    fun expiredLicenceShowsOnlyTheActivationScreenWhichFiltersAndRejectsACode() {
        // No setContent here, so the activity's own content is shown, and with the expired licence
        // it shows only the activation screen.
        screen.start()
        screen.waitUntil("activation screen") { "Activation Required" in screen.labels() }
        assertTrue("License Expired" in screen.labels())
        assertFalse("Feed" in screen.labels())
        screen.type("Activation code", "nono-ab!c d#12")
        // As the test expects, lower case is upper-cased and "!", the space and "#" are dropped,
        // leaving letters, digits and the hyphen.
        screen.waitUntil("filtered code") { fieldText() == "NONO-ABCD12" }
        screen.click("Activate")
        screen.waitUntil("rejection") { "Invalid activation code" in screen.labels() }
        // A rejected code stays in the field, and no "Continue" button appears.
        assertEquals("NONO-ABCD12", fieldText())
        assertFalse("Continue" in screen.labels())
    }

    @Test
    fun homeShowsThePetAndFeedChangesItOnceWithinTheCooldown() {
        seed(Pet(name = "Rex", stage = PetStage.BABY), Vitals(hunger = 40))
        // TestHelpers.pinRefusalRoll is applied to the engine that start() returns, before the
        // home screen is composed.
        TestHelpers.pinRefusalRoll(screen.start().petEngine)
        lateinit var viewModel: MainViewModel
        // Hosts HomeScreen alone, with its Hilt view model captured for the message check below.
        // The trailing lambda is a no-op.
        screen.activity.setContent { viewModel = hiltViewModel(); HomeScreen(viewModel) {} }
        // Also waits for the view model's sharedDisplayService to be non-null, so the clicks below
        // happen only after it is set.
        screen.waitUntil("home with the pet") { "Rex" in screen.labels() && badge("Hunger") == "40" && viewModel.sharedDisplayService != null }
        assertTrue(screen.labels().toString(), screen.labels().containsAll(listOf("Baby · Happy", "Feed", "Sleep", "Medicate")))
        screen.waitForStartUp()

        screen.click("Feed")
        screen.waitUntil("fed pet and its message") {
            // First feed: hunger goes from 40 to 70, and at least one of the view model's messages
            // must be on screen.
            badge("Hunger") == "70" && viewModel.uiState.value.messages.any { it.text in screen.labels() }
        }
        assertEquals(1, pet()!!.consecutiveFeedCount)

        screen.click("Feed")
        // A second feed inside the cooldown only shows a "Wait ..." message. Hunger stays 70 and
        // the feed count stays 1.
        screen.waitUntil("cooldown message") { screen.labels().any { it.startsWith("Wait ") } }
        assertEquals("70", badge("Hunger"))
        assertEquals(1, pet()!!.consecutiveFeedCount)
    }

    @Test
    fun firstLaunchLeadsToTheNameDialogWhoseConfirmCreatesThePet() {
        // Writes a pet directly instead of calling seed, so first_launch is never set to false and
        // the first-launch dialog opens. lastSavedAt is still ten minutes ahead.
        runBlocking { db.petDao().upsertPet(Pet(lastSavedAt = System.currentTimeMillis() + 600_000)) }
        screen.start()
        screen.activity.setContent { NordaVikApp() }
        // The first-launch dialog's buttons are empty: either one opens the name dialog.
        screen.waitUntil("first-launch dialog") { screen.windows().size == 2 }
        screen.click(screen.windows().first().withDescendants().first { SemanticsActions.OnClick in it.config })
        screen.waitUntil("name dialog") { "Name Your Pet" in screen.labels() }

        // In the name dialog, the suggestion button is the one clickable without text besides the field.
        screen.click(screen.windows().first().withDescendants().first {
            // Excludes the field, which has SetText, and any clickable with a label anywhere in
            // its subtree, leaving the suggestion button.
            SemanticsActions.OnClick in it.config && SemanticsActions.SetText !in it.config && it.withDescendants().all { node -> node.labels().isEmpty() }
        })
        // The suggestion fills the field with a non-blank name, which the typed "Pixel" then
        // replaces.
        screen.waitUntil("suggested name") { !fieldText().isNullOrBlank() }
        screen.type("Name", "Pixel")
        screen.waitUntil("typed name") { fieldText() == "Pixel" }
        screen.click("Confirm")
        screen.waitUntil("named pet") { pet()?.name == "Pixel" && "Name Your Pet" !in screen.labels() }
        // A newly named pet starts as an EGG.
        assertEquals(PetStage.EGG, pet()!!.stage)
    }

    /**
     * Shared by the explosion and farewell tests. It seeds an old pet in the given stage with
     * hunger 5, clicks that stage's button and names a new pet "Nova". It then checks that Nova
     * replaced the old pet as an EGG.
     */
    private fun newPetFrom(stage: PetStage, button: String) {
        seed(Pet(name = "Old", stage = stage), Vitals(hunger = 5))
        screen.start()
        screen.activity.setContent { NordaVikApp() }
        screen.waitUntil("$stage screen") { button in screen.labels() }
        screen.waitForStartUp()
        screen.click(button)
        screen.waitUntil("name dialog") { "Name Your New Pet" in screen.labels() }
        screen.type("Name", "Nova")
        screen.waitUntil("typed name") { fieldText() == "Nova" }
        screen.click("Confirm")
        screen.waitUntil("new pet on the home screen") { pet()?.name == "Nova" && "Feed" in screen.labels() }
        assertEquals(PetStage.EGG, pet()!!.stage)
        // The latest vitals row must carry the default hunger, not the seeded 5, so the new pet's
        // vitals were reset.
        assertEquals(Vitals().hunger, runBlocking { db.vitalsDao().getLatestVitals()!!.hunger })
    }

    @Test
    fun explosionScreenLeadsToANewNamedPet() = newPetFrom(PetStage.EXPLODED, "New Pet Coming Soon!")

    @Test
    fun farewellScreenLeadsToANewNamedPet() = newPetFrom(PetStage.LEAVING, "Start New Pet")
}
