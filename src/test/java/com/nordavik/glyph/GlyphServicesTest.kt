package com.nordavik.glyph

import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.VibratorManager
import com.nordavik.TestHelpers
import com.nordavik.TestHelpers.waitUntil
import com.nordavik.data.models.Pet
import com.nordavik.data.models.PetStage
import com.nordavik.data.models.Vitals
import com.nordavik.data.models.toEntity
import com.nordavik.engine.PetEngine
import com.nordavik.engine.WorldEngine
import com.nordavik.glyph.sprites.WorldObject
import com.nordavik.stubs.host.ServiceHost
import com.nordavik.ui.viewmodels.MainViewModel
import com.taltato.thirdparty.GlyphService
import com.taltato.thirdparty.GlyphToyManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class GlyphServicesTest {

    private val app = RuntimeEnvironment.getApplication()
    private val sensors = app.getSystemService(SensorManager::class.java)
    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        .also { shadowOf(sensors).addSensor(it) }
    private lateinit var host: ServiceController<SharedDisplayService>
    private val display get() = host.get()

    @After
    fun stop() {
        if (::host.isInitialized) host.destroy()
    }

    /**
     * Saves a pet of [stage] (neutral mood, so no hearts of its own; always in its active hours; saved ahead of
     * now, so the service's start-up catch-up has no time to advance and can't put back what it read before an
     * action), then Android creates the display service, which loads it.
     */
    private fun start(stage: PetStage) {
        val db = TestHelpers.freshDatabase()
        runBlocking {
            db.petDao().upsertPet(
                Pet(stage = stage, activeHoursStart = 0, activeHoursEnd = 24, lastSavedAt = System.currentTimeMillis() + 600_000)
            )
            db.vitalsDao().insertVitals(Vitals(happiness = 50).toEntity())
        }
        host = ServiceHost.serve(app, SharedDisplayService::class.java)
        // waitUntil idles the main looper without moving its clock: the render loop and the delays run on real time.
        waitUntil("the pet") { display.petEngine.state.value?.pet?.stage == stage }
        TestHelpers.pinRefusalRoll(display.petEngine)
    }

    /** The world objects' ids in the frames the display service sends to its listeners. */
    private fun shownObjects() = mutableListOf<String>().also { shown ->
        display.addDisplayUpdateListener(object : SharedDisplayService.DisplayUpdateListener {
            override fun onDisplayUpdate(buffer: IntArray, worldObjects: List<WorldObject>?) {
                worldObjects?.forEach { shown.add(it.id) }
            }
        })
    }

    private fun viewModel() = MainViewModel(app, display.petEngine, display.worldEngine, display.weatherService)

    /** The messages the display service sends on shakes. */
    private fun shakeMessages() = mutableListOf<String>().also { messages ->
        display.addShakeMessageListener(object : SharedDisplayService.ShakeMessageListener {
            override fun onShakeMessage(message: String) {
                messages.add(message)
            }
        })
    }

    /** Accelerometer readings, one after the other. */
    private fun shake(vararg readings: FloatArray) = readings.forEach { values ->
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).build())
    }

    private fun lit(frame: Array<IntArray>) = frame.sumOf { row -> row.count { it > 0 } }

    @Test
    fun theToyShowsThePetOnThePhoneAtTheChosenBrightnessAndBlanksItOnUnbind() {
        val phone = GlyphService.install(app)
        start(PetStage.BABY)
        val toy = GlyphToyManager(app)
        toy.bind()
        // The pet's body at full brightness (4095).
        waitUntil("the pet on the phone") { (phone.frame?.count { it == 4095 } ?: 0) >= 10 }

        viewModel().updateGlyphBrightness(0.5f)
        waitUntil("frames at half brightness") { phone.frame!!.max() == 4095 * 2048 / 4096 }

        toy.unbind()
        waitUntil("a blank frame") { phone.frame!!.all { it == 0 } }
        assertTrue(display.displayListeners.none { it is NordaVikToyService })
    }

    @Test
    fun aLongPressOnTheGlyphButtonPlaysTheReaction() {
        GlyphService.install(app)
        start(PetStage.CHILD)
        val toy = GlyphToyManager(app)
        toy.bind()
        val shown = shownObjects()

        toy.send(GlyphToyManager.CHANGE)
        waitUntil("the play reaction") {
            display.currentAction == SharedDisplayService.PetAction.PLAYING && shown.any { it.startsWith("heart") }
        }
        waitUntil("the pet back to idle") { display.currentAction == SharedDisplayService.PetAction.IDLE }
    }

    @Test
    fun anActionChangesThePetAndTellsTheListeners() {
        start(PetStage.BABY)
        val shown = shownObjects()

        val message = CoroutineScope(Dispatchers.Default).async { display.triggerAction(PetEngine.Action.Feed) }
        waitUntil("the action") { message.isCompleted }

        assertEquals(100, display.petEngine.state.value!!.vitals.hunger)
        assertTrue(message.getCompleted()!!.isNotBlank())
        waitUntil("the food on the display") { shown.any { it.startsWith("food") } }
    }

    @Test
    fun aShakeStartsTheAdultsWorkSession() {
        start(PetStage.ADULT)
        val messages = shakeMessages()

        // At rest, then a jump of (10, 8, 6): one normal shake.
        shake(floatArrayOf(0f, 0f, 9.8f), floatArrayOf(10f, 8f, 15.8f))

        waitUntil("the work session") { display.petEngine.state.value!!.pet.working && messages.isNotEmpty() }
        assertEquals("Time to focus! 💭 (25 min session)", messages.single())
    }

    @Test
    fun aDoubleShakeMakesTheBabyPlay() {
        start(PetStage.BABY)
        val messages = shakeMessages()

        // A jump of (10, 8, 6) and straight back: two normal shakes within the 500 ms window.
        shake(floatArrayOf(0f, 0f, 9.8f), floatArrayOf(10f, 8f, 15.8f), floatArrayOf(0f, 0f, 9.8f))

        waitUntil("the play reaction") { "*giggle giggle* ♥" in messages }
    }

    @Test
    fun anActionsHapticPatternReachesTheVibrator() {
        start(PetStage.BABY)
        val vibrator = shadowOf(app.getSystemService(VibratorManager::class.java)!!.defaultVibrator)

        viewModel().triggerAction(PetEngine.Action.Feed)

        // Feeding: three 25 ms crunches.
        waitUntil("the feeding pattern") { vibrator.milliseconds == 25L }
    }

    @Test
    fun spriteRendererDrawsAPetOfEveryStageAndAgainAfterAReset() {
        for (stage in PetStage.values()) {
            val renderer = SpriteRenderer(WorldEngine())
            if (stage == PetStage.EXPLODED) renderer.triggerExplosionAnimation()
            val frame = renderer.render(PetEngine.PetState(Pet(stage = stage), Vitals()))
            assertTrue("$stage", lit(frame) > 0)
        }
        val renderer = SpriteRenderer(WorldEngine())
        // Neutral, so its state is the idle one that a reset starts from.
        val baby = PetEngine.PetState(Pet(stage = PetStage.BABY), Vitals(happiness = 50))
        renderer.render(baby)
        renderer.reset()
        assertTrue(lit(renderer.render(baby)) > 0)
    }

    @Test
    fun anEggWobblesOnceItsRestIsOver() {
        val renderer = SpriteRenderer(WorldEngine()).apply { debugMode = true }
        val egg = PetEngine.PetState(Pet(stage = PetStage.EGG), Vitals())
        renderer.render(egg)
        assertTrue(renderer.getDebugInfo(), "body: egg_body" in renderer.getDebugInfo())
        // The rest between wobbles (10 to 15 s of frames) has run out.
        ReflectionHelpers.setField(ReflectionHelpers.getField<Any>(renderer, "animationEngine"), "wobbleIntervalTimer", 15_000L)
        // The wobble tilts the egg left from 400 to 600 ms.
        val shown = (1..20).map {
            Thread.sleep(50)
            renderer.render(egg)
            renderer.getDebugInfo()
        }
        assertTrue(shown.any { "body: egg_wobble_left" in it })
    }

    @Test
    fun aHungryPetsThoughtBubbleStays() {
        val renderer = SpriteRenderer(WorldEngine())
        val hungry = PetEngine.PetState(Pet(stage = PetStage.BABY), Vitals(hunger = 10))
        renderer.render(hungry)
        renderer.spawnThoughtBubble()
        repeat(3) {
            Thread.sleep(5)
            renderer.render(hungry)
        }
        assertEquals(3, renderer.getWorldObjectsForUI().count { it.id.startsWith("thought") })
    }
}
