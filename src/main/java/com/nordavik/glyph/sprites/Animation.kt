package com.nordavik.glyph.sprites

/**
 * Minimal animation system for Glyph rendering.
 *
 * Provides basic frame sequencing: each frame is shown for its duration,
 * then the next one follows, optionally looping back to the start.
 */
class Animation(
    val name: String,
    val frames: List<AnimationFrame>,
    val loop: Boolean = true
) {
    private var currentIndex = 0
    private var timer = 0L

    /**
     * Property initializers run in declaration order, so this check runs before frames[0] is read
     * below, and an empty list fails with this message.
     */
    init {
        require(frames.isNotEmpty()) { "Animation must have at least one frame" }
    }

    private var currentFrameDuration = frames[0].getRandomDuration()
    private var finished = false

    /**
     * Update the animation with elapsed time.
     * @param deltaMs Time elapsed since last update in milliseconds
     */
    fun update(deltaMs: Long) {
        if (finished && !loop) return

        timer += deltaMs

        // A large delta can pass several frames in one call, and the remainder stays in timer.
        // With 200 ms frames, a 450 ms delta advances two frames and leaves 50.
        while (timer >= currentFrameDuration) {
            timer -= currentFrameDuration
            currentIndex++

            if (currentIndex >= frames.size) {
                if (loop) {
                    currentIndex = 0
                    currentFrameDuration = frames[0].getRandomDuration()
                } else {
                    // A non-looping animation stops on its last frame and keeps any leftover time.
                    // Later updates return early.
                    currentIndex = frames.lastIndex
                    finished = true
                    break
                }
            } else {
                currentFrameDuration = frames[currentIndex].getRandomDuration()
            }
        }
    }

    /**
     * Get the name of the current sprite for this animation frame.
     * @return The sprite name to render
     */
    fun currentSprite(): String = frames[currentIndex].spriteName

    /**
     * Reset animation to the first frame.
     */
    fun reset() {
        currentIndex = 0
        timer = 0L
        finished = false
        currentFrameDuration = frames[0].getRandomDuration()
    }

    /**
     * Check if a non-looping animation has finished.
     * @return True if animation completed its sequence
     */
    fun isFinished(): Boolean = finished && !loop
}
