package com.nordavik.glyph.sprites

/**
 * Registry for storing and retrieving animations by name.
 *
 * This provides a centralized location for animation definitions
 * that can be reused across different pet configurations.
 */
class AnimationRegistry {

    private val animations = mutableMapOf<String, Animation>()

    /**
     * Register an animation in the registry.
     * @param animation The animation to register
     */
    fun register(animation: Animation) {
        // A later animation with the same name replaces the earlier one.
        animations[animation.name] = animation
    }

    /**
     * Register multiple animations at once.
     * @param animationList The animations to register
     */
    fun registerAll(vararg animationList: Animation) {
        animationList.forEach { register(it) }
    }

    /**
     * Get an animation by name.
     * @param name The animation name
     * @return The animation, or null if not found
     */
    fun getAnimation(name: String): Animation? = animations[name]

    /**
     * Create a new animation instance from the registry.
     * This creates a fresh copy so the animation can be played independently.
     * @param name The animation name
     * @return A new animation instance, or null if not found
     */
    fun createAnimation(name: String): Animation? {
        val template = animations[name] ?: return null
        // The new instance shares the template's frame list. Only its index, timer and drawn
        // duration are its own, and its first frame's duration is drawn anew here.
        return Animation(
            name = template.name,
            frames = template.frames,
            loop = template.loop
        )
    }

    /**
     * Get a required animation by name.
     * @param name The animation name
     * @return The animation
     * @throws IllegalArgumentException if animation not found
     */
    fun requireAnimation(name: String): Animation {
        // This returns the registered instance itself, so its frame and timer state is shared with
        // every other caller. createAnimation gives independent playback.
        return animations[name]
            ?: throw IllegalArgumentException("Animation '$name' not found in registry")
    }

    /**
     * Check if an animation exists in the registry.
     * @param name The animation name to check
     * @return true if the animation exists
     */
    fun hasAnimation(name: String): Boolean = name in animations

    /**
     * Get all registered animation names.
     * @return Set of all animation names
     */
    fun getAllAnimationNames(): Set<String> = animations.keys

    /**
     * Clear all animations from the registry.
     */
    fun clear() {
        // Any set returned earlier by getAllAnimationNames is a view of these keys, so it also
        // becomes empty.
        animations.clear()
    }

    /**
     * Create a simple two-frame animation.
     * @param name Animation name
     * @param sprite1 First sprite
     * @param sprite2 Second sprite
     * @param frameDuration Duration for each frame
     * @param loop Whether to loop
     * @return The created animation
     */
    fun createSimpleAnimation(
        name: String,
        sprite1: String,
        sprite2: String,
        frameDuration: Long = 500,
        loop: Boolean = true
    ): Animation {
        // None of these builders registers its result. Call register to make it retrievable by
        // name.
        return Animation(
            name = name,
            frames = listOf(
                AnimationFrame(sprite1, frameDuration),
                AnimationFrame(sprite2, frameDuration)
            ),
            loop = loop
        )
    }

    /**
     * Create a static single-frame animation.
     * @param name Animation name
     * @param spriteName The sprite to display
     * @return The created animation
     */
    fun createStaticAnimation(name: String, spriteName: String): Animation {
        // This is a single non-looping frame. After 1000 ms of updates, isFinished turns true
        // while the sprite stays the same.
        return Animation(
            name = name,
            frames = listOf(AnimationFrame(spriteName, 1000)),
            loop = false
        )
    }

    /**
     * Create a uniform animation with equal frame durations.
     * @param name Animation name
     * @param spriteNames List of sprite names
     * @param frameDuration Duration for each frame
     * @param loop Whether to loop
     * @return The created animation
     */
    fun createUniformAnimation(
        name: String,
        spriteNames: List<String>,
        frameDuration: Long = 200,
        loop: Boolean = true
    ): Animation {
        // An empty spriteNames list makes the Animation constructor throw
        // IllegalArgumentException.
        return Animation(
            name = name,
            frames = spriteNames.map { AnimationFrame(it, frameDuration) },
            loop = loop
        )
    }
}
