/*
 * Advances the eating, sleeping and sparkle animation states from one shared frame counter, which
 * the caller must step by calling update once per tick.
 */
package com.nordavik.glyph

/**
 * AnimationController – eat animation, sleep zzz, happy particle effects
 */
class AnimationController {

    var isEating = false
    var eatAnimationFrame = 0
    private var frameCount = 0

    var isSleeping = false
    var sleepAnimationFrame = 0

    var happyParticleFrame = 0
    var sparklePositions = mutableListOf<Pair<Int, Int>>()

    private var animationTimer = 0L

    fun update() {
        frameCount++
        animationTimer = System.currentTimeMillis()

        // Eat animation: 30 frames
        if (isEating) {
            // The eat frame cycles 0, 1, 2, changing every 10 updates, and eating ends on the 31st
            // update after startEating, which zeroes the counter.
            eatAnimationFrame = (frameCount / 10) % 3
            if (frameCount > 30) {
                isEating = false
                eatAnimationFrame = 0
            }
        }

        // Sleep zzz animation
        if (isSleeping) {
            sleepAnimationFrame = (frameCount / 20) % 2
        }

        // Happy sparkle particles
        happyParticleFrame = (frameCount / 15) % 4
        // A sparkle at 2..22 on each axis is added every 30 frames while fewer than three exist,
        // and the oldest is dropped every 40 frames. At frame 120 both happen, in that order.
        if (frameCount % 30 == 0 && sparklePositions.size < 3) {
            sparklePositions.add(Pair((2..22).random(), (2..22).random()))
        }
        if (frameCount % 40 == 0 && sparklePositions.isNotEmpty()) {
            sparklePositions.removeAt(0)
        }
    }

    fun reset() {
        frameCount = 0
        animationTimer = 0L
        isEating = false
        eatAnimationFrame = 0
        isSleeping = false
        sleepAnimationFrame = 0
        happyParticleFrame = 0
        sparklePositions.clear()
    }

    /**
     * Resetting the shared counter also restarts the sleep and sparkle phases.
     */
    fun startEating() {
        isEating = true
        frameCount = 0
    }

    fun startSleeping() { isSleeping = true }
    fun stopSleeping() { isSleeping = false; sleepAnimationFrame = 0 }
}
