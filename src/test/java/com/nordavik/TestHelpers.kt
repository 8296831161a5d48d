package com.nordavik

import android.os.Looper
import com.nordavik.data.database.AppDatabase
import com.nordavik.engine.PetEngine
import java.time.Duration
import kotlin.random.Random
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** Set-up shared by the tests: the database, the engine's randomness, waiting for the main looper. */
object TestHelpers {

    /** AppDatabase keeps its instance in a static that outlives a test's application: each test gets its own again. */
    fun freshDatabase(): AppDatabase {
        ReflectionHelpers.setStaticField(AppDatabase::class.java, "INSTANCE", null)
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication())
    }

    /**
     * Replaces the engine's rng: its 10% refusal roll (rng.nextFloat() < 0.1) reads [refusalRoll] (by default
     * never refusing), every other draw comes from [otherDraws] (by default always 0).
     */
    fun pinRefusalRoll(engine: PetEngine, otherDraws: Random? = null, refusalRoll: () -> Float = { 0.5f }) {
        ReflectionHelpers.setField(engine, "rng", object : Random() {
            override fun nextBits(bitCount: Int) = otherDraws?.nextBits(bitCount) ?: 0
            override fun nextFloat() = refusalRoll()
        })
    }

    /**
     * Coroutines run on IO/Default threads: idles the main looper until [done] holds (at most 500 rounds), each
     * round moving its clock by [clockStep] (zero: only what is due runs); a failure tells [what] and [state].
     */
    fun waitUntil(what: String, clockStep: Duration = Duration.ZERO, state: () -> String = { "" }, done: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(500) {
            if (clockStep.isZero) looper.idle() else looper.idleFor(clockStep)
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what${state()}")
    }
}
