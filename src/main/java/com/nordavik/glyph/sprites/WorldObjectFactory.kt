/*
 * Builds WorldObject instances for emotions, weather, music and effects, each pairing a position
 * and lifetime with an animation looked up by a fixed name in the caller's AnimationRegistry. When
 * the registry returns null for a name, the private createDefaultAnimation supplies a one-frame,
 * non-looping "default" animation, so every factory returns an object with some animation. Most
 * IDs join a kind prefix, System.currentTimeMillis() and the coordinates, so two objects of one
 * kind made in the same millisecond at the same spot get the same ID. Lifetimes are given in
 * milliseconds; several factories pass null and the thought bubbles pass -1L, and WorldObject
 * decides how each of those values is handled. Some weather factories also fix a DisplayTarget,
 * and the explosion sets a layer.
 */
package com.nordavik.glyph.sprites

/**
 * Factory for creating world objects from animations.
 */
object WorldObjectFactory {
    
    // =========================================================================
    // Emotion Objects
    // =========================================================================
    
    fun createHeart(x: Int, y: Int, animationRegistry: AnimationRegistry): WorldObject =
        WorldObject(
            id = "heart_${System.currentTimeMillis()}_${x}_$y",
            x = x,
            y = y,
            animation = animationRegistry.createAnimation("heart_beat") ?: createDefaultAnimation(),
            lifetimeMs = 2000L
        )
    
    /**
     * Passes a null lifetime, so no expiry is set here. The ID includes both coordinates, so zzz
     * objects made in the same millisecond at different spots stay distinct. For example, a call
     * at (5, 7) gives "zzz_<ms>_5_7".
     */
    fun createZzz(x: Int, y: Int, animationRegistry: AnimationRegistry): WorldObject =
        WorldObject(
            id = "zzz_${System.currentTimeMillis()}_${x}_$y",
            x = x,
            y = y,
            animation = animationRegistry.createAnimation("zzz_float") ?: createDefaultAnimation(),
            lifetimeMs = null
        )
    
    /**
     * Uses the "poop_idle" animation and passes a null lifetime, like createZzz and createFlies.
     * Whatever removes it must do so outside this factory.
     */
    fun createPoop(x: Int, y: Int, animationRegistry: AnimationRegistry): WorldObject =
        WorldObject(
            id = "poop_${System.currentTimeMillis()}_${x}_$y",
            x = x,
            y = y,
            animation = animationRegistry.createAnimation("poop_idle") ?: createDefaultAnimation(),
            lifetimeMs = null
        )
    
    /**
     * Uses "flies_buzz" with a null lifetime and no display target or layer. Those fields are left
     * to WorldObject's defaults.
     */
    fun createFlies(x: Int, y: Int, animationRegistry: AnimationRegistry): WorldObject =
        WorldObject(
            id = "flies_${System.currentTimeMillis()}_${x}_$y",
            x = x,
            y = y,
            animation = animationRegistry.createAnimation("flies_buzz") ?: createDefaultAnimation(),
            lifetimeMs = null
        )
    
    /**
     * Lasts 1500 ms, the same as createTear and shorter than the 2000 ms used for hearts and food.
     * No display target is passed, so WorldObject's default applies.
     */
    fun createSparkle(x: Int, y: Int, animationRegistry: AnimationRegistry): WorldObject =
        WorldObject(
            id = "sparkle_${System.currentTimeMillis()}_${x}_$y",
            x = x,
            y = y,
            animation = animationRegistry.createAnimation("sparkle_shine") ?: createDefaultAnimation(),
            lifetimeMs = 1500L
        )
    
    /**
     * Lasts 2000 ms, matching createHeart. The animation name is "food_idle".
     */
    fun createFood(x: Int, y: Int, animationRegistry: AnimationRegistry): WorldObject =
        WorldObject(
            id = "food_${System.currentTimeMillis()}_${x}_$y",
            x = x,
            y = y,
            animation = animationRegistry.createAnimation("food_idle") ?: createDefaultAnimation(),
            lifetimeMs = 2000L
        )
    
    /**
     * At 4000 ms, this is the longest fixed lifetime among the emotion objects. Heart and food
     * last 2000 ms, and sparkle and tear last 1500 ms.
     */
    fun createVomit(x: Int, y: Int, animationRegistry: AnimationRegistry): WorldObject =
        WorldObject(
            id = "vomit_${System.currentTimeMillis()}_${x}_$y",
            x = x,
            y = y,
            animation = animationRegistry.createAnimation("vomit_burst") ?: createDefaultAnimation(),
            lifetimeMs = 4000L
        )
    
    /**
     * Lasts 1500 ms with the "tear_fall" animation. It falls back to the default animation if that
     * name is not registered.
     */
    fun createTear(x: Int, y: Int, animationRegistry: AnimationRegistry): WorldObject =
        WorldObject(
            id = "tear_${System.currentTimeMillis()}_${x}_$y",
            x = x,
            y = y,
            animation = animationRegistry.createAnimation("tear_fall") ?: createDefaultAnimation(),
            lifetimeMs = 1500L
        )
    
    // =========================================================================
    // Weather Objects
    // =========================================================================
    
    fun createSun(x: Int, y: Int, animationRegistry: AnimationRegistry): WorldObject =
        WorldObject(
            id = "sun_${System.currentTimeMillis()}",
            x = x,
            y = y,
            animation = animationRegistry.createAnimation("sun_shine") ?: createDefaultAnimation(),
            lifetimeMs = null,
            displayTarget = DisplayTarget.UI_ONLY // Sun only shows on app
        )
    
    /**
     * The ID has no coordinates, only the timestamp, so two moons made in the same millisecond
     * share an ID even at different positions. The display target is fixed to UI_ONLY and callers
     * cannot override it.
     */
    fun createMoon(x: Int, y: Int, animationRegistry: AnimationRegistry): WorldObject =
        WorldObject(
            id = "moon_${System.currentTimeMillis()}",
            x = x,
            y = y,
            animation = animationRegistry.createAnimation("moon_glow") ?: createDefaultAnimation(),
            lifetimeMs = null,
            displayTarget = DisplayTarget.UI_ONLY // Moon only shows on app
        )
    
    /**
     * The dark flag picks the animation name: true gives "cloud_storm" and false gives
     * "cloud_float". For example, createCloud(3, 4, registry, true) looks up "cloud_storm" and
     * gets the ID "cloud_<ms>_3_4". The display target is always UI_ONLY.
     */
    fun createCloud(x: Int, y: Int, animationRegistry: AnimationRegistry, dark: Boolean = false): WorldObject =
        WorldObject(
            id = "cloud_${System.currentTimeMillis()}_${x}_$y",
            x = x,
            y = y,
            animation = animationRegistry.createAnimation(if (dark) "cloud_storm" else "cloud_float") ?: createDefaultAnimation(),
            lifetimeMs = null,
            displayTarget = DisplayTarget.UI_ONLY // Clouds only show on app
        )
    
    /**
     * Unlike the sun, moon, cloud and fog, rain takes the display target as a parameter, with
     * UI_ONLY as the default. This lets callers route it elsewhere. It lasts 2000 ms.
     */
    fun createRain(x: Int, y: Int, animationRegistry: AnimationRegistry, displayTarget: DisplayTarget = DisplayTarget.UI_ONLY): WorldObject =
        WorldObject(
            id = "rain_${System.currentTimeMillis()}_${x}_$y",
            x = x,
            y = y,
            animation = animationRegistry.createAnimation("rain_fall") ?: createDefaultAnimation(),
            lifetimeMs = 2000L,
            displayTarget = displayTarget
        )
    
    /**
     * Lasts 15000 ms, far longer than rain's 2000 ms. Like rain, it takes a caller-chosen display
     * target that defaults to UI_ONLY.
     */
    fun createSnow(x: Int, y: Int, animationRegistry: AnimationRegistry, displayTarget: DisplayTarget = DisplayTarget.UI_ONLY): WorldObject =
        WorldObject(
            id = "snow_${System.currentTimeMillis()}_${x}_$y",
            x = x,
            y = y,
            animation = animationRegistry.createAnimation("snow_fall") ?: createDefaultAnimation(),
            lifetimeMs = 15000L, // 15 seconds
            displayTarget = displayTarget
        )
    
    /**
     * The ID leaves out coordinates, as the sun and moon IDs do, so two flashes made in the same
     * millisecond collide. It lasts 3000 ms, and the display target is the caller's, defaulting to
     * UI_ONLY.
     */
    fun createLightning(x: Int, y: Int, animationRegistry: AnimationRegistry, displayTarget: DisplayTarget = DisplayTarget.UI_ONLY): WorldObject =
        WorldObject(
            id = "lightning_${System.currentTimeMillis()}",
            x = x,
            y = y,
            animation = animationRegistry.createAnimation("lightning_flash") ?: createDefaultAnimation(),
            lifetimeMs = 3000L,
            displayTarget = displayTarget
        )
    
    /**
     * Both the position (x = 0, y = 22) and the ID "snow_ground" are fixed, with no timestamp.
     * Every call returns an object with the same ID and place, and only the display target varies.
     * The lifetime is null.
     */
    fun createSnowGround(animationRegistry: AnimationRegistry, displayTarget: DisplayTarget = DisplayTarget.UI_ONLY): WorldObject =
        WorldObject(
            id = "snow_ground",
            x = 0,
            y = 22, // Bottom of screen
            animation = animationRegistry.createAnimation("snow_ground_idle") ?: createDefaultAnimation(),
            lifetimeMs = null,
            displayTarget = displayTarget
        )
    
    /**
     * The ID includes x but not y, so two fog objects at the same x and different y made in the
     * same millisecond share an ID. The display target is fixed to UI_ONLY and the lifetime is
     * null.
     */
    fun createFog(x: Int, y: Int, animationRegistry: AnimationRegistry): WorldObject =
        WorldObject(
            id = "fog_${System.currentTimeMillis()}_$x",
            x = x,
            y = y,
            animation = animationRegistry.createAnimation("fog_drift") ?: createDefaultAnimation(),
            lifetimeMs = null,
            displayTarget = DisplayTarget.UI_ONLY // Fog only shows on app
        )
    
    // =========================================================================
    // Music / Audio Feedback
    // =========================================================================
    
    fun createMusicNote(x: Int, y: Int, noteType: Int, animationRegistry: AnimationRegistry): WorldObject =
        WorldObject(
            id = "music_note_${System.currentTimeMillis()}_${x}_$y",
            x = x,
            y = y,
            animation = animationRegistry.createAnimation("music_note_float_$noteType") ?: createDefaultAnimation(),
            lifetimeMs = 2000L // 2.0 seconds
        )
    
    // =========================================================================
    // State-Based Emotion Animations
    // =========================================================================
    
    /**
     * Sweat Drop
     * @param dropType selects the "sweat_drop_fall_" animation variant
     */
    fun createSweatDrop(x: Int, y: Int, dropType: Int, animationRegistry: AnimationRegistry): WorldObject =
        WorldObject(
            id = "sweat_drop_${System.currentTimeMillis()}_${x}_$y",
            x = x,
            y = y,
            animation = animationRegistry.createAnimation("sweat_drop_fall_$dropType") ?: createDefaultAnimation(),
            lifetimeMs = 1500L // 1.5 seconds
        )
    
    /**
     * Full thought bubble
     */
    fun createThoughtBubble(x: Int, y: Int, animationRegistry: AnimationRegistry): WorldObject =
        WorldObject(
            id = "thought_bubble_main_${System.currentTimeMillis()}",
            x = x,
            y = y,
            animation = animationRegistry.createAnimation("thought_bubble_float") ?: createDefaultAnimation(),
            lifetimeMs = -1L // Infinite - lives until removed by game logic
        )
    
    /**
     * Small thought bubble
     * @param size selects the "thought_small_" animation variant
     */
    fun createThoughtSmall(x: Int, y: Int, size: Int, animationRegistry: AnimationRegistry): WorldObject =
        WorldObject(
            id = "thought_small_${size}_${System.currentTimeMillis()}",
            x = x,
            y = y,
            animation = animationRegistry.createAnimation("thought_small_$size") ?: createDefaultAnimation(),
            lifetimeMs = -1L // Infinite - lives until game logic removes it
        )
    
    /**
     * Explosion at a fixed position on the effect layer
     */
    fun createExplosion(animationRegistry: AnimationRegistry): WorldObject =
        WorldObject(
            id = "explosion_${System.currentTimeMillis()}",
            x = 12,
            y = 12,
            animation = animationRegistry.createAnimation("explosion_boom") ?: createDefaultAnimation(),
            lifetimeMs = 2500L, // 2.5 seconds
            layer = StandardLayers.EFFECT
        )
    
    // =========================================================================
    // Default Animation
    // =========================================================================
    
    private fun createDefaultAnimation() = Animation(
        name = "default",
        frames = listOf(AnimationFrame("empty", 100)),
        loop = false
    )
}
