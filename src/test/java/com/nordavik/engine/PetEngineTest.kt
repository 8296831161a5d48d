/*
 * Tests PetEngine against an in-memory Room database whose queries run on the calling thread, with
 * a seeded WorldEngine and a pinned refusal roll, so each run gives the same results. Each test
 * saves a pet and vitals, loads them through loadOrInit, then applies actions or advances the
 * clock. It checks both the engine's in-memory state and the rows left in Room. The helpers wrap
 * each suspend call in runBlocking, so a test reads as plain sequential steps.
 */
package com.nordavik.engine

import android.os.Looper
import androidx.room.Room
import com.nordavik.TestHelpers
import com.nordavik.data.database.AppDatabase
import com.nordavik.data.models.EntityType
import com.nordavik.data.models.EventType
import com.nordavik.data.models.Pet
import com.nordavik.data.models.PetStage
import com.nordavik.data.models.Vitals
import com.nordavik.data.models.WorldEntity
import com.nordavik.data.models.toEntity
import java.time.Duration
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PetEngineTest {

    /**
     * Running queries and transactions inline means each DAO call has finished before the next
     * line runs, and the main-thread check is lifted for the same reason. The database is closed
     * after each test.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
        .allowMainThreadQueries().setQueryExecutor { it.run() }.setTransactionExecutor { it.run() }.build()

    /** The engine's 10% "independence" roll reads rng.nextFloat(); every other draw stays a seeded one. */
    private var refusalRoll = 0.5f
    /**
     * This must come after db and refusalRoll, because property initialisers run in order. The
     * lambda reads refusalRoll on each draw, so a test can change the roll after the engine
     * exists.
     */
    private val engine = newEngine()
    private val now = System.currentTimeMillis()
    private val hour = 3_600_000L

    /**
     * Each call builds a new engine on the same database; a second engine is used to show that
     * values really reached Room.
     */
    private fun newEngine() = PetEngine(db, WorldEngine(seed = 7)).also { TestHelpers.pinRefusalRoll(it, Random(1)) { refusalRoll } }

    @After
    fun close() = db.close()

    /** Saves a pet and (older) vitals the way the app left them, then loads them. */
    private fun start(pet: Pet, vitals: Vitals = Vitals()) = runBlocking {
        db.petDao().upsertPet(pet)
        // Timestamp 0 stamps these vitals before any row written at a real clock time.
        db.vitalsDao().insertVitals(vitals.toEntity().copy(timestamp = 0))
        engine.loadOrInit()
    }

    private fun act(action: PetEngine.Action) = runBlocking { engine.applyAction(action) }
    private fun advance(to: Long) = runBlocking { engine.advanceTo(to) }
    /**
     * This needs start or loadOrInit to have run first, or the !! throws.
     */
    private val state get() = engine.state.value!!
    private val saved get() = runBlocking { db.petDao().getPet()!! }
    private fun count(type: EntityType) = runBlocking { db.worldDao().getEntitiesByType(type).size }
    private fun events() = runBlocking { db.eventDao().getRecentEvents(1).map { it.type } }

    @Test
    fun loadOrInitCreatesAndSavesAnEggWithDefaultVitals() = runBlocking {
        engine.loadOrInit()
        assertEquals(PetStage.EGG, state.pet.stage)
        assertEquals(PetStage.EGG, db.petDao().getPet()!!.stage)
        assertEquals(Vitals(), state.vitals)
        // An empty database gives an egg, and its default vitals are saved as well as held in
        // memory.
        assertEquals(70, db.vitalsDao().getLatestVitals()!!.cleanliness)
    }

    @Test
    fun careActionFeedChangesVitalsAndIsSavedInRoom() {
        start(Pet(stage = PetStage.BABY, neglectScore = 20), Vitals(hunger = 40))
        val result = act(PetEngine.Action.Feed)
        assertTrue(result.success)
        assertNotNull(result.message)
        // Feeding adds 30 hunger (40 to 70). By this expectation it also leaves cleanliness at 65
        // and happiness at 75, and brings neglect from 20 to 12.
        assertEquals(Vitals(hunger = 70, cleanliness = 65, happiness = 75), state.vitals)
        assertEquals(1, saved.consecutiveFeedCount)
        assertEquals(12, saved.neglectScore)
        assertEquals(1, count(EntityType.FOOD))
        assertEquals(listOf(EventType.FEED), events())
        // A new engine loads the fed pet, so the feed count and hunger were persisted.
        runBlocking { newEngine().apply { loadOrInit() }.state.value!! }.let {
            assertEquals(70, it.vitals.hunger)
            assertEquals(1, it.pet.consecutiveFeedCount)
        }
    }

    @Test
    fun timePassingInActiveHoursDecaysVitalsAndDropsPoop() {
        // Saved on a multiple of 5 h, where the BABY rates (x0.8) are at a whole point.
        val now = now / (5 * hour) * (5 * hour) + 3 * hour
        // Active hours 0 to 24 cover the whole day, and nextPoopAt one millisecond in the past
        // makes a poop due.
        start(Pet(stage = PetStage.BABY, activeHoursStart = 0, activeHoursEnd = 24, lastSavedAt = now - 3 * hour, nextPoopAt = now - 1))
        val result = advance(now)
        assertTrue(result.success)
        assertNotNull(result.poopMessage)
        // 3 h at BABY (x0.8): hunger -19.2, energy -14.4, cleanliness -14.4, happiness -9.6; health +9 (all fine)
        assertEquals(Vitals(hunger = 51, energy = 56, cleanliness = 56, happiness = 61, health = 89), state.vitals)
        assertEquals(1, state.poopCount)
        assertEquals(1, count(EntityType.POOP))
        assertEquals(now, saved.lastSavedAt)
        // The next poop is rescheduled 3 to 4 hours after the save.
        assertTrue(saved.nextPoopAt in now + 3 * hour until now + 4 * hour)
        // The next hour, a minute at a time: the fractions add up (hunger 25.6 - 19.2 crosses 6 points), and the
        // poop lying there costs 10 cleanliness in the hour.
        for (minute in 1..60) advance(now + minute * 60_000L)
        assertEquals(Vitals(hunger = 45, energy = 51, cleanliness = 56 - 5 - 10, happiness = 58, health = 92), state.vitals)
    }

    @Test
    fun outsideActiveHoursVitalsStayButPoopStillDrops() {
        // The test expects an equal start and end (5 to 5) to leave no active hour. Vitals stay at
        // their defaults, yet the due poop drops and lastSavedAt still moves to now.
        start(Pet(stage = PetStage.BABY, activeHoursStart = 5, activeHoursEnd = 5, lastSavedAt = now - 3 * hour, nextPoopAt = now - 1))
        advance(now)
        assertEquals(Vitals(), state.vitals)
        assertEquals(1, count(EntityType.POOP))
        assertEquals(now, saved.lastSavedAt)
    }

    @Test
    fun theEggHatchesAfterHalfAnHourAndNeverPoops() {
        val born = System.currentTimeMillis() - 31 * 60_000L
        // Born 31 minutes ago puts the egg past its half hour. A poop is already due, yet none
        // must drop.
        start(Pet(birthAt = born, lastSavedAt = born, nextPoopAt = born))
        val result = advance(now)
        assertEquals(PetStage.BABY, state.pet.stage)
        assertEquals(PetStage.BABY, saved.stage)
        assertNotNull(result.evolutionMessage)
        assertEquals(0, count(EntityType.POOP))
    }

    @Test
    fun theTenthFeedInARowExplodesThePet() {
        start(Pet(stage = PetStage.BABY))
        assertTrue(act(PetEngine.Action.Feed).success)
        // The first feed succeeds; feeds 2 to 9 are refused but still raise the streak, so the
        // tenth triggers the explosion.
        repeat(8) { assertFalse(act(PetEngine.Action.Feed).success) } // too full, yet counted
        assertEquals(9, saved.consecutiveFeedCount)
        assertEquals("EXPLOSION_TRIGGER", act(PetEngine.Action.Feed).message)
        // EXPLODED is only seen once the main looper's clock has moved 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(PetStage.EXPLODED, state.pet.stage)
        assertEquals(PetStage.EXPLODED, saved.stage)
        assertFalse(act(PetEngine.Action.Medicate).success)
        assertFalse(advance(now + hour).success)
    }

    @Test
    fun anyOtherActionBreaksTheFeedStreak() {
        // A streak of 9 would make the next feed the tenth; petting resets it, so that feed
        // succeeds.
        start(Pet(stage = PetStage.BABY, consecutiveFeedCount = 9))
        act(PetEngine.Action.Pet)
        assertEquals(0, saved.consecutiveFeedCount)
        assertTrue(act(PetEngine.Action.Feed).success)
    }

    @Test
    fun neglectSendsThePetAwayAndItThenRefusesEverything() {
        val low = Vitals(hunger = 10, energy = 10, cleanliness = 10, happiness = 10, health = 60)
        // Neglect 90 and low vitals over three active hours send a baby away.
        start(Pet(stage = PetStage.BABY, neglectScore = 90, activeHoursStart = 0, activeHoursEnd = 24, lastSavedAt = now - 3 * hour), low)
        val result = advance(now)
        assertEquals(PetStage.LEAVING, state.pet.stage)
        assertEquals(PetStage.LEAVING, saved.stage)
        assertNotNull(result.message)
        assertFalse(act(PetEngine.Action.Feed).success)
        assertFalse(act(PetEngine.Action.SleepToggle).success)
        assertFalse(advance(now + hour).success)
    }

    @Test
    fun anEggNeverLeaves() {
        val low = Vitals(hunger = 10, energy = 10, cleanliness = 10, happiness = 10, health = 60)
        // The pet is born now, so it is still an egg after the hour; even neglect 140 does not
        // make it leave.
        start(Pet(birthAt = System.currentTimeMillis(), neglectScore = 140, activeHoursStart = 0, activeHoursEnd = 24, lastSavedAt = now - hour), low)
        advance(now)
        assertEquals(PetStage.EGG, state.pet.stage)
    }

    @Test
    fun sleepingPetsAndEggsRefuseCareButCanBeToggled() {
        start(Pet(stage = PetStage.BABY))
        assertTrue(act(PetEngine.Action.SleepToggle).success)
        assertTrue(saved.sleeping)
        // Going to sleep leaves energy at 75. While the pet sleeps, the refused feed leaves hunger
        // at 70.
        assertEquals(75, state.vitals.energy)
        assertFalse(act(PetEngine.Action.Feed).success)
        assertEquals(70, state.vitals.hunger)
        act(PetEngine.Action.SleepToggle)
        assertFalse(saved.sleeping)
        assertEquals(setOf(EventType.SLEEP, EventType.WAKE), events().toSet())

        // Pet() is an egg, and the egg refuses play without touching its vitals.
        start(Pet())
        val before = state.vitals
        assertFalse(act(PetEngine.Action.Play).success)
        assertEquals(before, state.vitals)
    }

    @Test
    fun aSickPetRefusesPlayAndMedicineCuresIt() {
        // Cleanliness 3 and health 40 make the baby sick.
        start(Pet(stage = PetStage.BABY), Vitals(cleanliness = 3, health = 40))
        assertTrue(state.isSick)
        assertFalse(act(PetEngine.Action.Play).success)
        assertTrue(act(PetEngine.Action.Medicate).success)
        // Medicine lifts health to 80, cleanliness to 20 and happiness to 60.
        assertEquals(Vitals(cleanliness = 20, health = 80, happiness = 60), state.vitals)
        start(Pet(stage = PetStage.BABY))
        // A healthy pet refuses medicine.
        assertFalse(act(PetEngine.Action.Medicate).success)
    }

    @Test
    fun cleanRemovesEveryPoopAndNeedsOne() {
        start(Pet(stage = PetStage.BABY))
        assertFalse(act(PetEngine.Action.Clean).success)
        // The poops are written straight to Room, so start(saved) reloads them into the engine.
        runBlocking { repeat(2) { db.worldDao().upsertEntity(WorldEntity(type = EntityType.POOP, x = 1, y = 1)) } }
        start(saved)
        assertTrue(act(PetEngine.Action.Clean).success)
        assertEquals(0, count(EntityType.POOP))
        assertEquals(0, state.poopCount)
        assertEquals(90, state.vitals.cleanliness)
    }

    @Test
    fun thePetSometimesSaysNoButNeverToMedicineOrSleep() {
        // 0.05 is below the 0.1 threshold, so every rolled action is refused. Cleanliness 3 makes
        // the pet sick, so the medicine has something to cure.
        refusalRoll = 0.05f
        start(Pet(stage = PetStage.BABY), Vitals(cleanliness = 3))
        assertFalse(act(PetEngine.Action.Feed).success)
        assertEquals(0, saved.consecutiveFeedCount)
        assertTrue(act(PetEngine.Action.Medicate).success)
        assertTrue(act(PetEngine.Action.SleepToggle).success)
    }
}
