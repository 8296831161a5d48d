package com.nordavik.glyph.sprites

import kotlin.random.Random

/**
 * A single frame in an animation sequence.
 *
 * @param spriteName The name of the sprite to display
 * @param durationMs The duration to display this frame in milliseconds
 * @param durationMaxMs Optional maximum duration for randomized timing
 */
data class AnimationFrame(
    val spriteName: String,
    val durationMs: Long,
    val durationMaxMs: Long? = null
) {
    /**
     * Get duration for this frame, randomizing if durationMaxMs is set.
     * This creates less mechanical animations by varying the timing.
     *
     * @return The duration to use for this frame in milliseconds
     */
    fun getRandomDuration(): Long {
        return if (durationMaxMs != null) {
            // The upper bound of nextLong is exclusive, hence the +1, so durationMaxMs itself can
            // be drawn. If durationMaxMs is below durationMs, nextLong throws
            // IllegalArgumentException.
            Random.nextLong(durationMs, durationMaxMs + 1)
        } else {
            durationMs
        }
    }
}
