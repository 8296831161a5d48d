package com.nordavik.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.hilt.navigation.compose.hiltViewModel
import java.time.Duration
import com.nordavik.data.database.AppDatabase
import com.nordavik.data.models.EventType
import com.nordavik.data.models.GameEvent
import com.nordavik.data.models.Pet
import com.nordavik.data.models.PetStage
import com.nordavik.data.models.Vitals
import com.nordavik.data.models.toEntity
import com.nordavik.data.models.toVitals
import com.nordavik.engine.PetEngine
import com.nordavik.glyph.SharedDisplayService
import com.nordavik.stubs.host.ServiceHost
import com.nordavik.ui.screens.HomeScreen
import com.nordavik.ui.viewmodels.MainViewModel
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The screens driven through the Compose semantics tree of MainActivity and of its dialogs. */
@RunWith(RobolectricTestRunner::class)
class MainScreensTest {

    private val app = RuntimeEnvironment.getApplication()
    private val db get() = AppDatabase.getInstance(app)
    private val closers = mutableListOf<() -> Unit>()
    private lateinit var activity: MainActivity

    @After
    fun tearDown() = closers.reversed().forEach { it() }

    /** Serves the display service the view model binds (as Android would), then starts MainActivity. */
    private fun start(): SharedDisplayService {
        val service = ServiceHost.serve(app, SharedDisplayService::class.java)
        closers += { service.destroy() }
        val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
        closers += { controller.pause().stop().destroy() }
        activity = controller.get()
        return service.get()
    }

    /** A pet saved ahead of now, so the start-up catch-up (advanceTo) leaves it as seeded. */
    private fun seed(pet: Pet, vitals: Vitals = Vitals()) = runBlocking {
        db.petDao().upsertPet(pet.copy(lastSavedAt = System.currentTimeMillis() + 600_000))
        db.vitalsDao().insertVitals(vitals.toEntity())
        app.getSharedPreferences("NordaVikPrefs", 0).edit().putBoolean("first_launch", false).commit()
    }

    private fun pet() = runBlocking { db.petDao().getPet() }

    /** Coroutines run on IO/Default threads: idles the main looper until [done] holds (at most ~10 s). */
    private fun waitUntil(what: String, done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what; screen: ${texts()}")
    }

    private fun composeRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { composeRoot(view.getChildAt(it)) }
        else -> null
    }

    /** The activity's window first, then the dialogs showing on top of it. */
    private fun roots(): List<SemanticsNode> =
        (listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView })
            .mapNotNull { composeRoot(it)?.semanticsOwner?.unmergedRootSemanticsNode }

    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
    private fun SemanticsNode.texts() = all().flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
    private fun texts() = roots().flatMap { it.texts() }
    private fun nodes() = roots().flatMap { it.all() }

    private fun SemanticsNode.click() = config[SemanticsActions.OnClick].action!!.invoke()
    private fun click(label: String) = nodes().first { SemanticsActions.OnClick in it.config && label in it.texts() }.click()
    private fun field() = nodes().first { SemanticsActions.SetText in it.config }
    private fun fieldText() = field().config.getOrNull(SemanticsProperties.EditableText)?.text
    private fun type(text: String) = field().config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
    private fun badge(label: String) = texts().let { it.getOrNull(it.indexOf(label) + 1) }

    @Test
    fun expiredLicenceShowsOnlyTheActivationScreenWhichFiltersAndRejectsACode() {
        start()
        waitUntil("activation screen") { "Activation Required" in texts() }
        assertTrue("License Expired" in texts())
        assertFalse("Feed" in texts())
        type("nono-ab!c d#12")
        waitUntil("filtered code") { fieldText() == "NONO-ABCD12" }
        click("Activate")
        waitUntil("rejection") { "Invalid activation code" in texts() }
        assertEquals("NONO-ABCD12", fieldText())
        assertFalse("Continue" in texts())
    }

    @Test
    fun homeShowsThePetAndFeedChangesItOnceWithinTheCooldown() {
        seed(Pet(name = "Rex", stage = PetStage.BABY), Vitals(hunger = 40))
        val engine = start().petEngine
        // The engine's 10% refusal roll (rng.nextFloat() < 0.1) never refuses.
        PetEngine::class.java.getDeclaredField("rng").apply { isAccessible = true }.set(engine, object : Random() {
            override fun nextBits(bitCount: Int) = 0
            override fun nextFloat() = 0.5f
        })
        lateinit var viewModel: MainViewModel
        activity.setContent { viewModel = hiltViewModel(); HomeScreen(viewModel) {} }
        waitUntil("home with the pet") { "Rex" in texts() && badge("Hunger") == "40" && viewModel.sharedDisplayService != null }
        assertTrue(texts().toString(), texts().containsAll(listOf("Baby · Happy", "Feed", "Sleep", "Medicate")))

        click("Feed")
        waitUntil("fed pet and its message") {
            badge("Hunger") == "70" && viewModel.uiState.value.messages.any { it.text in texts() }
        }
        assertEquals(1, pet()!!.consecutiveFeedCount)

        click("Feed")
        waitUntil("cooldown message") { texts().any { it.startsWith("Wait ") } }
        assertEquals("70", badge("Hunger"))
        assertEquals(1, pet()!!.consecutiveFeedCount)
    }

    @Test
    fun firstLaunchLeadsToTheNameDialogWhoseConfirmCreatesThePet() {
        runBlocking { db.petDao().upsertPet(Pet(lastSavedAt = System.currentTimeMillis() + 600_000)) }
        start()
        activity.setContent { NordaVikApp() }
        // The first-launch dialog's buttons are empty: either one opens the name dialog.
        waitUntil("first-launch dialog") { roots().size == 2 }
        roots()[1].all().first { SemanticsActions.OnClick in it.config }.click()
        waitUntil("name dialog") { "Name Your Pet" in texts() }

        // In the name dialog, the suggestion button is the one clickable without text besides the field.
        roots().last().all().first { SemanticsActions.OnClick in it.config && SemanticsActions.SetText !in it.config && it.texts().isEmpty() }.click()
        waitUntil("suggested name") { !fieldText().isNullOrBlank() }
        type("Pixel")
        waitUntil("typed name") { fieldText() == "Pixel" }
        click("Confirm")
        waitUntil("named pet") { pet()?.name == "Pixel" && "Name Your Pet" !in texts() }
        assertEquals(PetStage.EGG, pet()!!.stage)
    }

    private fun newPetFrom(stage: PetStage, button: String) {
        seed(Pet(name = "Old", stage = stage), Vitals(hunger = 5))
        start()
        activity.setContent { NordaVikApp() }
        waitUntil("$stage screen") { button in texts() }
        click(button)
        waitUntil("name dialog") { "Name Your New Pet" in texts() }
        type("Nova")
        waitUntil("typed name") { fieldText() == "Nova" }
        click("Confirm")
        waitUntil("new pet on the home screen") { pet()?.name == "Nova" && "Feed" in texts() }
        assertEquals(PetStage.EGG, pet()!!.stage)
        assertEquals(Vitals().hunger, runBlocking { db.vitalsDao().getLatestVitals()!!.hunger })
    }

    @Test
    fun explosionScreenLeadsToANewNamedPet() = newPetFrom(PetStage.EXPLODED, "New Pet Coming Soon!")

    @Test
    fun farewellScreenLeadsToANewNamedPet() = newPetFrom(PetStage.LEAVING, "Start New Pet")

    @Test
    fun resetPetWipesTheDataAndStartsAFreshEgg() {
        seed(Pet(name = "Old", stage = PetStage.ADULT), Vitals(hunger = 5))
        runBlocking { db.eventDao().insertEvent(GameEvent(petId = 1, type = EventType.FEED)) }
        start()
        lateinit var viewModel: MainViewModel
        activity.setContent { viewModel = hiltViewModel(); HomeScreen(viewModel) {} }
        waitUntil("old pet") { "Old" in texts() }
        viewModel.resetPet()
        waitUntil("fresh pet") { viewModel.petState.value?.pet?.name == Pet().name && "Egg · Happy" in texts() }
        assertEquals(PetStage.EGG, pet()!!.stage)
        assertEquals(Vitals(), runBlocking { db.vitalsDao().getLatestVitals()!!.toVitals() })
        assertTrue(runBlocking { db.eventDao().getRecentEvents(1) }.isEmpty())
    }
}
