package com.nordavik.glyph.sprites

/**
 * A temporary object that spawns in the world with a timer.
 * Expires once its timer reaches zero.
 */
data class WorldObject(
    val id: String,
    var x: Int,                    // X position on matrix
    var y: Int,                    // Y position on matrix
    val animation: Animation,      // Animation to play
    var lifetimeMs: Long? = null,  // How long to show (null or negative = never expires)
    val layer: Layer = StandardLayers.EFFECT,
    val displayTarget: DisplayTarget = DisplayTarget.BOTH,

    /**
     * Current animation sprite for rendering
     */
    var currentSprite: Sprite? = null
) {
    var elapsedTime: Long = 0L
        private set

    /**
     * Update the world object (advances animation and lifetime)
     */
    fun update(deltaMs: Long) {
        // Update animation first so we can get the rendered frame
        animation.update(deltaMs)

        // Accumulate elapsed time for non-animation timing
        elapsedTime += deltaMs

        // Update lifetime if specified; a negative one, like null, is never counted down
        lifetimeMs?.takeIf { it >= 0 }?.let {
            // Clamped at zero so the exact check in isExpired catches overshoot: 50 left minus 80
            // gives 0, not -30.
            lifetimeMs = (it - deltaMs).coerceAtLeast(0L)
        }
    }

    /**
     * Check if the object has expired
     */
    fun isExpired(): Boolean {
        // Expired only when a lifetime is set and has run out
        return lifetimeMs == 0L
    }

    /**
     * Lifetime is left as it is, so an expired object stays expired after reset.
     */
    fun reset() {
        animation.reset()
        elapsedTime = 0L
    }
}
