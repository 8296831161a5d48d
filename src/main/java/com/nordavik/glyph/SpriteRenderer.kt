/*
 * Turns the pet's state into a 25 by 25 grid of brightness values for the Glyph LED matrix, with
 * an AnimationEngine backed by sprite and animation registries deciding which sprites show. Each
 * render call clears one shared buffer, passes the pet state to the engine and advances it, then
 * draws the pet's layers back to front and the world objects over them, so later draws overwrite
 * earlier pixels. The same array is returned on every call and is overwritten by the next render.
 * The trigger, spawn and weather methods pass events on to the engine, getWorldObjectsForUI
 * filters the same engine objects for the app UI, and debug labels collected while drawing feed
 * getDebugInfo.
 */
package com.nordavik.glyph

import com.nordavik.data.models.Mood
import com.nordavik.data.models.PetStage
import com.nordavik.engine.PetEngine
import com.nordavik.engine.WorldEngine
import com.nordavik.glyph.sprites.AnimationDefinitions
import com.nordavik.glyph.sprites.AnimationEngine
import com.nordavik.glyph.sprites.AnimationRegistry
import com.nordavik.glyph.sprites.DisplayTarget
import com.nordavik.glyph.sprites.Sprite
import com.nordavik.glyph.sprites.SpriteDefinitions
import com.nordavik.glyph.sprites.SpriteRegistry
import com.nordavik.glyph.sprites.StandardLayers
import com.nordavik.glyph.sprites.WeatherType
import com.nordavik.glyph.sprites.WorldObject
import com.nordavik.weather.WeatherService

/**
 * Sprite-based renderer using modular sprite and animation engine.
 */
class SpriteRenderer(
    private val worldEngine: WorldEngine
) {
    /**
     * Brightness levels kept on the companion; within this class only BRIGHTNESS_PET is read, as
     * the level for the BYE letters.
     */
    companion object {
        const val BRIGHTNESS_EFFECT = 2048
        const val BRIGHTNESS_POOP = 1638
        const val BRIGHTNESS_PET = 4096
        const val BRIGHTNESS_SLEEP_Z = 1638
    }
    
    /**
     * Indexed as buffer[y][x], where 0 is an unlit pixel; render returns this same array rather
     * than a copy.
     */
    private val buffer = Array(25) { IntArray(25) }
    
    // Debug mode for development
    var debugMode = false
    /**
     * Cleared at the start of every render and filled only while debugMode is true, so it always
     * describes the latest frame.
     */
    private val debugLabels = mutableListOf<DebugLabel>()
    
    /**
     * Sprite and animation registries, populated with all definitions.
     */
    private val spriteRegistry = SpriteRegistry().apply {
        // Field initializers run in order, so both registries are filled before animationEngine is
        // built from them on the next lines.
        SpriteDefinitions.registerAllSprites(this)
    }
    
    private val animationRegistry = AnimationRegistry().apply {
        AnimationDefinitions.registerAllAnimations(this)
    }
    
    /**
     * Keeps animation and world-object state between render calls, which is why every trigger and
     * spawn method goes through it.
     */
    private val animationEngine = AnimationEngine(spriteRegistry, animationRegistry)
    
    /**
     * Render the current state to the LED matrix buffer.
     */
    fun render(petState: PetEngine.PetState?): Array<IntArray> {
        // Clear buffer
        for (y in buffer.indices) {
            for (x in buffer[y].indices) {
                // Every pixel is reset, otherwise pixels from the previous frame would stay lit
                // under transparent areas.
                buffer[y][x] = 0
            }
        }
        
        // Clear debug labels
        debugLabels.clear()
        
        // With no state a default teen pet is drawn, and no world objects or poops are added.
        if (petState == null) {
            drawIdlePet()
            return buffer
        }
        
        // Update animation state
        animationEngine.updatePetState(
            stage = petState.pet.stage,
            mood = petState.actualMood,
            sleeping = petState.pet.sleeping,
            eating = false,
            sick = petState.isSick,
            dirty = petState.poopCount > 0,
            playing = false,
            cleanliness = petState.vitals.cleanliness,
            hunger = petState.vitals.hunger,
            energy = petState.vitals.energy
        )
        
        // Update animations
        animationEngine.update()
        
        // Render based on stage
        when (petState.pet.stage) {
            // A leaving pet shows only the BYE text; the pet, world objects and poops are skipped.
            PetStage.LEAVING -> {
                drawByeText()
            }
            PetStage.EXPLODED -> {
                // After the explosion animation ends, nothing is drawn and the frame stays blank.
                if (animationEngine.isExplosionActive()) {
                    drawWorldObjects()
                }
            }
            else -> {
                // World objects are drawn after the pet so they sit on top of it. Poops are added
                // after drawing, so a newly added poop first appears on the next render.
                drawPet()
                drawWorldObjects()
                if (petState.poopCount > 0) {
                    handlePoops(petState.poopCount)
                }
            }
        }
        
        return buffer
    }
    
    /**
     * Trigger eat animation externally.
     */
    fun triggerEatAnimation() {
        animationEngine.triggerEating()
    }
    
    /**
     * Trigger play animation externally.
     */
    fun triggerPlayAnimation() {
        animationEngine.triggerPlay()
    }
    
    /**
     * Trigger explosion animation externally.
     */
    fun triggerExplosionAnimation() {
        animationEngine.triggerExplosion()
    }
    
    /**
     * Update weather state.
     */
    fun updateWeather(weatherType: WeatherService.WeatherType?) {
        // A null weather value or any value not listed maps to null.
        val spriteWeatherType: WeatherType? = when (weatherType) {
            WeatherService.WeatherType.SUNNY -> WeatherType.SUNNY
            WeatherService.WeatherType.PARTLY_CLOUDY -> WeatherType.PARTLY_CLOUDY
            WeatherService.WeatherType.CLOUDY_NIGHT -> WeatherType.CLOUDY_NIGHT
            WeatherService.WeatherType.CLEAR_NIGHT -> WeatherType.CLEAR_NIGHT
            WeatherService.WeatherType.FOGGY -> WeatherType.FOGGY
            WeatherService.WeatherType.RAINY -> WeatherType.RAINY
            WeatherService.WeatherType.SNOWY -> WeatherType.SNOWY
            WeatherService.WeatherType.STORMY -> WeatherType.STORMY
            else -> null
        }
        animationEngine.updateWeather(spriteWeatherType)
    }
    
    /**
     * Enable/disable weather on Glyph.
     */
    fun setWeatherOnGlyph(enabled: Boolean) {
        animationEngine.setWeatherOnGlyph(enabled)
    }
    
    /**
     * Get world objects for UI rendering.
     * Returns list of objects with displayTarget = BOTH or UI_ONLY.
     */
    fun getWorldObjectsForUI(): List<WorldObject> {
        // GLYPH_ONLY objects are left out here, which mirrors the filter in drawWorldObjects.
        val objects = animationEngine.getWorldObjects().filter {
            it.displayTarget == DisplayTarget.BOTH || it.displayTarget == DisplayTarget.UI_ONLY
        }
        // Resolve each object's current sprite for UI rendering
        return objects.map { obj ->
            val spriteId = obj.animation.currentSprite()
            // Writes the resolved sprite, which can be null, onto the engine's own object, so the
            // returned list holds the same instances the engine keeps.
            obj.currentSprite = spriteRegistry.getSprite(spriteId)
            obj
        }
    }
    
    /**
     * Draw the pet's current appearance.
     */
    private fun drawPet() {
        // Layers render in order (back to front)
        val layers = StandardLayers.ALL.sortedBy { it.zOrder }
        
        // Sorting by ascending zOrder draws higher layers later, so they overwrite lower ones.
        for (layer in layers) {
            // A null sprite means the layer shows nothing this frame and is skipped.
            val sprite = animationEngine.getLayerSprite(layer.name)
            if (sprite != null) {
                drawSprite(sprite)
                if (debugMode) {
                    // The label sits one row above the sprite's own offset.
                    debugLabels.add(DebugLabel(
                        text = "${layer.name}: ${sprite.name}",
                        x = sprite.offsetX,
                        y = sprite.offsetY - 1
                    ))
                }
            }
        }
    }
    
    /**
     * Draw world objects shown on the Glyph.
     */
    private fun drawWorldObjects() {
        // Only render objects for Glyph (displayTarget = BOTH or GLYPH_ONLY)
        val glyphObjects = animationEngine.getWorldObjects().filter {
            // UI_ONLY objects are never drawn on the matrix.
            it.displayTarget == DisplayTarget.BOTH || it.displayTarget == DisplayTarget.GLYPH_ONLY
        }
        for (obj in glyphObjects) {
            // The sprite id comes from the current frame of the object's animation; ids the
            // registry cannot resolve are skipped.
            val spriteId = obj.animation.currentSprite()
            val sprite = spriteRegistry.getSprite(spriteId)
            if (sprite != null) {
                drawSprite(sprite, obj.x, obj.y)
                if (debugMode) {
                    debugLabels.add(DebugLabel(
                        text = "${obj.id.substringBefore("_")}: $spriteId",
                        x = obj.x,
                        y = obj.y - 1
                    ))
                }
            }
        }
    }
    
    /**
     * Handle poop display based on count.
     */
    private fun handlePoops(poopCount: Int) {
        // Count existing poops as world objects
        val existingPoops = animationEngine.getWorldObjects().count { it.id.startsWith("poop") }
        
        // Add poops if needed
        if (existingPoops < poopCount) {
            // Places at most three poops along row 23 at x = i * 6 + 4, giving x 4, 10 and 16. For
            // example, with one poop already present and a count of 5, i runs over 1 and 2, which
            // adds poops at x 10 and x 16. With three or more already present the range is empty.
            for (i in existingPoops until poopCount.coerceAtMost(3)) {
                animationEngine.addPoop(i * 6 + 4, 23)
            }
        }
    }
    
    /**
     * Draw a single sprite at a position.
     */
    private fun drawSprite(
        sprite: Sprite,
        offsetX: Int = 0,
        offsetY: Int = 0,
        overrideBrightness: Int? = null
    ) {
        // Each pixel lands at the sprite's own offset plus the given offset; for example, a sprite
        // offset of (5, 8) drawn with offsetX 2 puts its pixel (0, 0) at (7, 8).
        for (y in 0 until sprite.height) {
            for (x in 0 until sprite.width) {
                val pixelBrightness = sprite.pixels[y][x]
                // Transparency is checked on the sprite's own value, so an override never lights a
                // transparent pixel.
                if (pixelBrightness == -1) continue  // -1 = transparent
                
                // When an override is given, every non-transparent pixel uses that single
                // brightness.
                val brightness = overrideBrightness ?: pixelBrightness
                drawPixel(
                    sprite.offsetX + x + offsetX,
                    sprite.offsetY + y + offsetY,
                    brightness
                )
            }
        }
    }
    
    /**
     * Draw a single pixel with brightness.
     */
    private fun drawPixel(x: Int, y: Int, brightness: Int) {
        // Pixels outside the 25 by 25 grid are dropped silently, so sprites can sit partly off
        // screen.
        if (x < 0 || x >= 25 || y < 0 || y >= 25) return
        // A second transparency check covers -1 passed in as the override brightness.
        if (brightness == -1) return  // -1 = transparent
        buffer[y][x] = brightness
    }
    
    /**
     * Draw idle pet when no state is provided.
     */
    private fun drawIdlePet() {
        // Hunger and energy are not passed here, so the engine's defaults apply to them.
        animationEngine.updatePetState(
            stage = PetStage.TEEN,
            mood = Mood.NEUTRAL,
            sleeping = false,
            eating = false,
            sick = false,
            dirty = false,
            playing = false,
            cleanliness = 100
        )
        animationEngine.update()
        // The engine is advanced before drawing, as in render, so the layer sprites reflect this
        // idle state.
        drawPet()
    }
    
    /**
     * Draw "BYE" text for pet death.
     */
    private fun drawByeText() {
        // "B" at x=7-9, y=10-14
        val b = listOf(
            Pair(0, 0), Pair(0, 1), Pair(0, 2), Pair(0, 3), Pair(0, 4),
            Pair(1, 0), Pair(1, 2), Pair(1, 4),
            Pair(2, 1), Pair(2, 3)
        )
        
        // "Y" at x=11-13, y=10-14
        val y = listOf(
            Pair(0, 0), Pair(0, 1),
            Pair(2, 0), Pair(2, 1),
            Pair(1, 2), Pair(1, 3), Pair(1, 4)
        )
        
        // "E" at x=15-17, y=10-14
        val e = listOf(
            Pair(0, 0), Pair(0, 1), Pair(0, 2), Pair(0, 3), Pair(0, 4),
            Pair(1, 0), Pair(2, 0),
            Pair(1, 2),
            Pair(1, 4), Pair(2, 4)
        )
        
        // Draw B
        for ((dx, dy) in b) {
            // Each pair is a (dx, dy) offset inside a letter that is 3 columns wide and 5 rows
            // tall; the letters start at x 7, 11 and 15, leaving one blank column between them.
            // For example, B's (2, 3) lights (9, 13).
            val x = 7 + dx
            val py = 10 + dy
            if (x in 0..24 && py in 0..24) buffer[py][x] = BRIGHTNESS_PET
        }
        
        // Draw Y
        for ((dx, dy) in y) {
            // Y lights both top corners for two rows and then its centre column for three rows.
            val x = 11 + dx
            val py = 10 + dy
            if (x in 0..24 && py in 0..24) buffer[py][x] = BRIGHTNESS_PET
        }
        
        // Draw E
        for ((dx, dy) in e) {
            // E's offsets place it at columns 15 to 17 on rows 10 to 14.
            val x = 15 + dx
            val py = 10 + dy
            if (x in 0..24 && py in 0..24) buffer[py][x] = BRIGHTNESS_PET
        }
    }
    
    /**
     * These spawn, remove and reset methods forward directly to the engine; they add or remove
     * world objects, which drawWorldObjects then picks up on the next render.
     */
    fun spawnMusicNotes() {
        animationEngine.spawnMusicNotes()
    }
    
    fun spawnSweatDrops() {
        animationEngine.spawnSweatDrops()
    }
    
    fun spawnSparkle() {
        animationEngine.spawnSparkle()
    }
    
    fun spawnThoughtBubble() {
        animationEngine.spawnThoughtBubble()
    }
    
    fun removeThoughtBubble() {
        animationEngine.removeThoughtBubble()
    }
    
    /**
     * handlePoops counts engine objects whose id starts with "poop", so once the engine removes
     * them, they are placed again on the next render while poopCount stays above zero.
     */
    fun cleanPoops() {
        animationEngine.cleanPoops()
    }
    
    fun reset() {
        animationEngine.reset()
    }
    
    /**
     * Get debug information about current sprite state.
     * For development and debugging only.
     */
    fun getDebugInfo(): String {
        // When debug mode is off, no labels were collected, so the method returns only this
        // notice.
        if (!debugMode) return "Debug mode: OFF"
        
        val sb = StringBuilder()
        sb.appendLine("=== SPRITE DEBUG INFO ===")
        
        // Show debug labels (what sprites are being drawn)
        if (debugLabels.isNotEmpty()) {
            // The labels come from the most recent render only.
            sb.appendLine("Active sprites (${debugLabels.size}):")
            for (label in debugLabels) {
                sb.appendLine("  [${label.x},${label.y}] ${label.text}")
            }
        } else {
            sb.appendLine("No sprites drawn yet")
        }
        
        // Show world objects
        val worldObjects = animationEngine.getWorldObjects()
        if (worldObjects.isNotEmpty()) {
            sb.appendLine("\nWorld Objects (${worldObjects.size}):")
            for (obj in worldObjects) {
                // BOTH gets no tag, so only objects limited to one display are marked.
                val target = when (obj.displayTarget) {
                    DisplayTarget.BOTH -> ""
                    DisplayTarget.GLYPH_ONLY -> " [GLYPH]"
                    DisplayTarget.UI_ONLY -> " [UI]"
                }
                sb.appendLine("  ${obj.id}$target @ (${obj.x},${obj.y}) - ${obj.animation.name}")
                // Objects with no lifetime show no lifetime line.
                if (obj.lifetimeMs != null) {
                    sb.appendLine("    Lifetime: ${obj.lifetimeMs}ms")
                }
            }
        } else {
            sb.appendLine("\nNo world objects")
        }
        
        return sb.toString()
    }
    
    /**
     * Debug label for tracking what sprites are drawn where.
     */
    data class DebugLabel(
        val text: String,
        val x: Int,
        val y: Int
    )
}
