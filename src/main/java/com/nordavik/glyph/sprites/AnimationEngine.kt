/*
 * Drives a pet's on-screen animation in two parts: per-layer sprite animations chosen from a stage
 * config and a state name, and a list of world objects such as hearts, tears, poop, flies and
 * weather. updatePetState takes the pet's condition. When that condition changes, it resolves the
 * state name again and swaps only the layer animations that differ, then runs time-based spawning
 * of ambient objects. update advances the temporary states (eating, playing, vomiting, egg
 * wobble), ticks every layer animation and moves world objects along scripted paths. Trigger
 * methods set temporary flags and spawn objects directly, and getLayerSprite and getWorldObjects
 * hand the results to a renderer.
 */
package com.nordavik.glyph.sprites

import com.nordavik.data.models.Mood
import com.nordavik.data.models.PetStage
import kotlin.random.Random

/**
 * Animation Engine - Orchestrates layer-based pet animations.
 *
 * Uses PetConfigFactory for state-to-animation mapping.
 */
class AnimationEngine(
    private val spriteRegistry: SpriteRegistry,
    private val animationRegistry: AnimationRegistry
) {
    // Per-layer animation state - key is layer name
    private val layerAnimations = mutableMapOf<String, Animation>()

    // World effects (hearts, tears, zzz, food, poop, flies, weather, etc.)
    private val worldObjects = mutableListOf<WorldObject>()

    // Current configuration
    private var currentConfig: PetStateConfig? = null
    /**
     * Holds the name resolved against currentConfig. Starting at "idle" does not skip the first
     * refresh, because an empty layer map forces one anyway.
     */
    private var currentStateName: String = "idle"

    // Temporary state tracking
    private var isEating = false
    /**
     * Temporary flags. Each one set here is cleared by update once its timer passes its limit, and
     * updateLayerAnimationsForTemporaryState then picks the next state name.
     */
    private var isPlaying = false
    private var isExploding = false
    private var isVomiting = false
    private var isPreVomiting = false
    private var isWobbling = false
    /**
     * These accumulate the clamped milliseconds from update, not wall-clock time, so a long stall
     * moves them at most 200 ms per call.
     */
    private var eatTimer = 0L
    private var playTimer = 0L
    private var explosionTimer = 0L
    private var vomitTimer = 0L
    private var preVomitTimer = 0L
    private var wobbleTimer = 0L
    private var wobbleIntervalTimer = 0L
    /**
     * Seeded at construction, so the first update measures its delta from creation time and then
     * clamps it.
     */
    private var lastUpdateTime = System.currentTimeMillis()

    // Periodic world object spawn timers
    private var sparkleTimer = 0L
    /**
     * Advanced by the unclamped wall-clock elapsed time in handleWorldObjectSpawning. Each one
     * resets only when it spawns or when its condition lapses.
     */
    private var tearTimer = 0L
    private var musicTimer = 0L
    private var sweatTimer = 0L
    private var thoughtTimer = 0L
    private var heartTimer = 0L
    private var fliesTimer = 0L

    // Weather state
    private var currentWeatherType: WeatherType? = null
    private var weatherTimer = 0L
    /**
     * Shared by RAINY and STORMY. updateWeather zeroes it on every type change, so one type never
     * inherits the other's progress.
     */
    private var rainTimer = 0L
    private var snowTimer = 0L
    private var lightningTimer = 0L
    /**
     * A separate clock from lastUpdateTime, because spawning runs from updatePetState and not from
     * update.
     */
    private var lastSpawnUpdateTime = System.currentTimeMillis()

    // Weather on Glyph
    private var weatherOnGlyph = false

    /**
     * Read when each weather object is created, so toggling setWeatherOnGlyph affects only objects
     * made afterwards.
     */
    private fun getWeatherDisplayTarget(): DisplayTarget =
        if (weatherOnGlyph) DisplayTarget.BOTH else DisplayTarget.UI_ONLY

    // Last seen pet state, used to detect state changes
    private var lastStage: PetStage? = null
    /**
     * Null until the first updatePetState, so the first comparison always counts as a change.
     */
    private var lastMood: Mood? = null
    private var lastSleeping: Boolean? = null
    private var lastSick: Boolean? = null
    private var lastDirty: Boolean? = null

    // Pet visibility state (hidden during explosion)
    private var petVisible = true

    // Hunger, Energy
    private var lastHunger = 100
    /**
     * Defaults of 100 keep sweat drops and thought bubbles off until real values arrive.
     */
    private var lastEnergy = 100

    /**
     * Update animation state based on pet state.
     * Uses the PetConfigFactory to determine correct layer configuration.
     */
    fun updatePetState(
        stage: PetStage,
        mood: Mood,
        sleeping: Boolean,
        eating: Boolean,
        sick: Boolean,
        dirty: Boolean,
        playing: Boolean,
        cleanliness: Int,
        hunger: Int = 100,
        energy: Int = 100
    ) {
        // Stored for the spawn rules only. Hunger and energy never take part in the change check
        // below.
        lastHunger = hunger
        lastEnergy = energy

        // Detect if an animation state needs a refresh
        val stateChanged = (stage != lastStage || mood != lastMood || sleeping != lastSleeping ||
                sick != lastSick || dirty != lastDirty)

        lastStage = stage
        lastMood = mood
        lastSleeping = sleeping
        lastSick = sick
        lastDirty = dirty

        // Eating and playing are not part of stateChanged. Their transitions reach the layers
        // through the trigger methods and updateLayerAnimationsForTemporaryState.
        if (stateChanged || layerAnimations.isEmpty()) {
            // The config is fetched again only when the stage differs. After reset currentConfig
            // is null, so this always refetches.
            if (currentConfig?.stage != stage) {
                currentConfig = PetConfigFactory.getConfigForStage(stage)
            }

            // The state counts as eating or playing if either the caller's flag or the engine's
            // own timed flag is set.
            val isEatingState = isEating || eating
            val isPlayingState = isPlaying || playing

            // Priority runs vomiting first, then egg wobble, then the factory's mapping. A sick
            // egg that is mid-wobble therefore shows "vomiting".
            val stateName = when {
                isVomiting -> "vomiting"
                isWobbling && stage == PetStage.EGG -> "wobble"
                else -> PetConfigFactory.determineStateName(mood, sleeping, isEatingState, sick, dirty, isPlayingState)
            }

            // stateChanged forces a pass even when the name is unchanged, because a new stage may
            // map the same state name to different layer animations; so does an empty layer map.
            if (stateName != currentStateName || stateChanged || layerAnimations.isEmpty()) {
                currentStateName = stateName
                updateLayerAnimations()
            }
        }

        handleWorldObjectSpawning(mood, sleeping, sick, dirty, cleanliness)
    }

    /**
     * Update layer animations based on current state.
     */
    private fun updateLayerAnimations() {
        // Without a config nothing changes, and the current layers keep running.
        val config = currentConfig ?: return
        val stateLayers = config.resolveState(currentStateName)

        val layersToUpdate = mutableSetOf<String>()
        // Layers are compared by animation name, so a layer that keeps the same animation keeps
        // its frame progress instead of restarting.
        for ((layer, newAnimName) in stateLayers) {
            val existingAnim = layerAnimations[layer]
            if (existingAnim == null || existingAnim.name != newAnimName) {
                layersToUpdate.add(layer)
            }
        }

        for (layer in layersToUpdate) {
            val animName = stateLayers[layer] ?: continue
            // If createAnimation returns null, the layer keeps its previous animation, or stays
            // absent if it had none.
            animationRegistry.createAnimation(animName)?.let {
                layerAnimations[layer] = it
            }
        }

        // Runs after creation so that layers the new state does not define are dropped. retainAll
        // on the keys view removes those map entries.
        layerAnimations.keys.retainAll(stateLayers.keys)
    }

    /**
     * Logical spawning/despawning of ambient decorative elements.
     */
    private fun handleWorldObjectSpawning(mood: Mood, sleeping: Boolean, sick: Boolean, dirty: Boolean, cleanliness: Int) {
        // Expired objects are purged first, so the per-type counts below see only live objects.
        worldObjects.removeAll { it.isExpired() }

        val currentTime = System.currentTimeMillis()
        // The elapsed time is not clamped. If the caller runs every 1000 ms, each active timer
        // grows by about 1000 per call.
        val elapsed = currentTime - lastSpawnUpdateTime
        lastSpawnUpdateTime = currentTime

        if (mood == Mood.HAPPY) {
            heartTimer += elapsed
            // A HAPPY pet gets a heart after more than 6000 ms, with at most one alive. The timer
            // resets only on a spawn, so while a heart lives it keeps growing, and the next heart
            // appears on the first call after the old one is gone.
            if (heartTimer > 6000L) {
                if (worldObjects.count { it.id.startsWith("heart") } < 1) {
                    spawnHeart()
                    heartTimer = 0L
                }
            }
        } else if (mood == Mood.ECSTATIC) {
            heartTimer += elapsed
            // An ECSTATIC pet gets a heart after more than 3000 ms, with up to three alive at
            // once.
            if (heartTimer > 3000L) {
                if (worldObjects.count { it.id.startsWith("heart") } < 3) {
                    spawnHeart()
                    heartTimer = 0L
                }
            }
        } else {
            heartTimer = 0L
        }

        if (sleeping) {
            // Exactly one zzz is kept while the pet sleeps, and it is removed as soon as the pet
            // wakes.
            if (worldObjects.none { it.id.startsWith("zzz") }) {
                spawnZzz()
            }
        } else {
            worldObjects.removeAll { it.id.startsWith("zzz") }
        }

        if (mood == Mood.SAD) {
            tearTimer += elapsed
            if (tearTimer > 1500L) {
                // Each spawn adds two tears, and the cap checks for fewer than 2. With two tears
                // alive nothing spawns. With one left, a pair is added, giving three.
                if (worldObjects.count { it.id.startsWith("tear") } < 2) {
                    spawnTears()
                    tearTimer = 0L
                }
            }
        } else {
            tearTimer = 0L
        }

        // Sparkles need cleanliness above 80. A value of exactly 80 resets the timer.
        if (cleanliness > 80) {
            sparkleTimer += elapsed
            if (sparkleTimer > 3000L) {
                if (worldObjects.count { it.id.startsWith("sparkle") } < 3) {
                    spawnSparkle()
                    sparkleTimer = 0L
                }
            }
        } else {
            sparkleTimer = 0L
        }

        // Music notes also run while the engine's timed play flag is set, whatever the mood.
        if (mood == Mood.ECSTATIC || isPlaying) {
            musicTimer += elapsed
            if (musicTimer > 2500L) {
                if (worldObjects.none { it.id.startsWith("music_note") }) {
                    spawnMusicNotes()
                    musicTimer = 0L
                }
            }
        } else {
            musicTimer = 0L
        }

        // Sweat drops need energy below 25 while awake. Sleeping resets the timer even when energy
        // is low.
        if (lastEnergy < 25 && !sleeping) {
            sweatTimer += elapsed
            if (sweatTimer > 3000L) {
                if (worldObjects.count { it.id.startsWith("sweat") } < 2) {
                    spawnSweatDrops()
                    sweatTimer = 0L
                }
            }
        } else {
            sweatTimer = 0L
        }

        val needsThoughtBubble = (lastHunger < 30 || lastEnergy < 25 || cleanliness < 30)
        // A sleeping pet with a need keeps any existing bubble but restarts the 8000 ms wait. Once
        // no need remains, the bubble pieces are removed.
        if (needsThoughtBubble && !sleeping) {
            thoughtTimer += elapsed
            if (thoughtTimer > 8000L) {
                if (worldObjects.none { it.id.startsWith("thought") }) {
                    spawnThoughtBubble()
                    thoughtTimer = 0L
                }
            }
        } else {
            thoughtTimer = 0L
            if (!needsThoughtBubble) {
                worldObjects.removeAll { it.id.startsWith("thought") }
            }
        }

        if (dirty) {
            val poopCount = worldObjects.count { it.id.startsWith("poop") }
            // Flies need the dirty flag and at least two live poops. Fewer poops reset the flies
            // timer.
            if (poopCount >= 2) {
                fliesTimer += elapsed
                if (fliesTimer > 5000L) {
                    if (worldObjects.count { it.id.startsWith("flies") } < 2) {
                        // nextInt(-5, 5) yields -5 to 4, so x lands in 5 to 14. y lands in 15 to
                        // 20.
                        val avgX = (Random.nextInt(-5, 5)) + 10
                        val avgY = (Random.nextInt(-3, 3)) + 18
                        worldObjects.add(
                            WorldObjectFactory.createFlies(avgX, avgY, animationRegistry)
                        )
                        fliesTimer = 0L
                    }
                }
            } else {
                fliesTimer = 0L
            }
        } else {
            fliesTimer = 0L
        }

        if (sick && !isVomiting) {
            // There is a 2% chance per call, so how often vomiting occurs depends on how often
            // updatePetState is called. It is skipped while a vomit object still exists.
            if (Random.nextFloat() < 0.02f) {
                if (worldObjects.none { it.id.startsWith("vomit") }) {
                    triggerVomiting()
                }
            }
        }
    }

    /**
     * Update animations (called from game loop).
     */
    fun update() {
        val currentTime = System.currentTimeMillis()
        val deltaMs = currentTime - lastUpdateTime
        // A zero or negative delta returns without moving lastUpdateTime, so the baseline stays
        // put until the clock passes it.
        if (deltaMs <= 0) return

        // Example: after a 1000 ms stall, every timer and animation advances by 200 ms, so nothing
        // jumps several states at once.
        val clampedDeltaMs = deltaMs.coerceIn(1, 200)
        lastUpdateTime = currentTime

        // Eating ends after more than 2500 ms, playing after 3000, vomiting after 1300 and
        // wobbling after 1400. Each end re-resolves the state name.
        if (isEating) {
            eatTimer += clampedDeltaMs
            if (eatTimer > 2500) {
                isEating = false
                eatTimer = 0
                updateLayerAnimationsForTemporaryState()
            }
        }

        if (isPlaying) {
            playTimer += clampedDeltaMs
            if (playTimer > 3000) {
                isPlaying = false
                playTimer = 0
                updateLayerAnimationsForTemporaryState()
            }
        }

        if (isVomiting) {
            vomitTimer += clampedDeltaMs
            if (vomitTimer > 1300) {
                isVomiting = false
                vomitTimer = 0
                updateLayerAnimationsForTemporaryState()
            }
        }

        if (isWobbling) {
            wobbleTimer += clampedDeltaMs
            if (wobbleTimer > 1400) {
                isWobbling = false
                wobbleTimer = 0
                updateLayerAnimationsForTemporaryState()
            }
        }

        // While the pet is an egg and not wobbling, a wobble starts once the interval timer
        // exceeds a random threshold of 10000 to 14999 ms.
        if (lastStage == PetStage.EGG && !isWobbling) {
            wobbleIntervalTimer += clampedDeltaMs
            val nextIntervalMs = Random.nextLong(10000, 15000)
            if (wobbleIntervalTimer > nextIntervalMs) {
                isWobbling = true
                wobbleIntervalTimer = 0
                updateLayerAnimationsForTemporaryState()
            }
        } else if (lastStage != PetStage.EGG) {
            // Leaving the egg stage zeroes the interval, so it does not carry over.
            wobbleIntervalTimer = 0
        }

        // Layers tick after the temporary states settle, so an animation swapped in this frame
        // gets this frame's delta too.
        layerAnimations.forEach { (_, anim) -> anim.update(clampedDeltaMs) }
        // Weather spawning uses the clamped delta, unlike ambient spawning, which uses its own
        // wall-clock elapsed time.
        handleWeatherSpawning(clampedDeltaMs)

        // An explicit iterator allows removal during the traversal without a concurrent
        // modification error.
        val worldObjectIterator = worldObjects.iterator()
        while (worldObjectIterator.hasNext()) {
            val obj = worldObjectIterator.next()
            if (obj.isExpired()) {
                worldObjectIterator.remove()
                continue
            }

            obj.update(clampedDeltaMs)

            // A tear moves down as its elapsed time grows and is capped at row 24.
            if (obj.id.startsWith("tear")) {
                val elapsedTime = obj.elapsedTime
                obj.y = (obj.y + elapsedTime / 500).toInt().coerceAtMost(24)
            }
            else if (obj.id.startsWith("heart")) {
                val elapsedTime = obj.elapsedTime
                // Start coordinates come from id fields 2 and 3, falling back to (12, 8). Example:
                // start (12, 8) at 1000 ms gives floatUp 3, and sway sin(3.33)*2 ≈ -0.38 truncates
                // to 0, so the heart sits at (12, 5).
                val idParts = obj.id.split("_")
                val startX = idParts.getOrNull(2)?.toIntOrNull() ?: 12
                val startY = idParts.getOrNull(3)?.toIntOrNull() ?: 8

                val floatUp = (elapsedTime / 1000f * 3).toInt()
                val sway = (kotlin.math.sin(elapsedTime / 300.0) * 2).toInt()

                obj.y = (startY - floatUp).coerceAtLeast(0)
                obj.x = (startX + sway).coerceIn(0, 24)
            }
            else if (obj.id.startsWith("flies")) {
                val elapsedTime = obj.elapsedTime
                val idParts = obj.id.split("_")
                val avgX = idParts.getOrNull(2)?.toIntOrNull() ?: 12
                val avgY = idParts.getOrNull(3)?.toIntOrNull() ?: 18

                // Flies left of column 12 drift left, the others drift right, and all drift
                // upward. Example: avgX 10 at 1000 ms gives orbitX -2 and orbitY -1, before jitter
                // of up to about ±5 in x and ±2 in y.
                val orbitX = (elapsedTime / 500f * if (avgX < 12) -1 else 1).toInt()
                val orbitY = -(elapsedTime / 800f).toInt()

                val jitterX = (kotlin.math.sin(elapsedTime / 50.0) * 3 + kotlin.math.cos(elapsedTime / 73.0) * 2).toInt()
                val jitterY = (kotlin.math.cos(elapsedTime / 67.0) * 2).toInt()

                obj.x = (avgX + orbitX + jitterX).coerceIn(0, 24)
                obj.y = (avgY + orbitY + jitterY).coerceIn(0, 24)
            }
            else if (obj.id.startsWith("music_note")) {
                val elapsedTime = obj.elapsedTime
                val idParts = obj.id.split("_")
                // Music notes read their start from id fields 3 and 4, not 2 and 3. They rise one
                // row per 250 ms, so a note starting at row 8 reaches row 4 after 1000 ms.
                val startX = idParts.getOrNull(3)?.toIntOrNull() ?: 10
                val startY = idParts.getOrNull(4)?.toIntOrNull() ?: 8

                val floatUp = (elapsedTime / 250f).toInt()
                val sway = (kotlin.math.sin(elapsedTime / 400.0) * 2).toInt()

                obj.y = (startY - floatUp).coerceAtLeast(0)
                obj.x = (startX + sway).coerceIn(0, 24)
            }
            else if (obj.id.startsWith("food")) {
                val elapsedTime = obj.elapsedTime
                if (elapsedTime < 300) {
                    // Food slides from x 22 to x 12 over 300 ms. At 150 ms, 22 - 0.5*10 gives 17.
                    // After that it rests at 12 until its 500 ms lifetime ends.
                    obj.x = (22 - (elapsedTime / 300f) * 10).toInt()
                } else {
                    obj.x = 12
                }
            }
            else if (obj.id.startsWith("rain")) {
                val elapsedTime = obj.elapsedTime
                obj.y = (obj.y + elapsedTime / 80).toInt()
                // Once a raindrop passes row 25, its lifetimeMs is set to 0.
                if (obj.y > 25) obj.lifetimeMs = 0
            }
            else if (obj.id.startsWith("snow_") && obj.id != "snow_ground") {
                val elapsedTime = obj.elapsedTime
                val idParts = obj.id.split("_")
                val startX = idParts.getOrNull(2)?.toIntOrNull() ?: 12
                val startY = idParts.getOrNull(3)?.toIntOrNull() ?: 0

                obj.y = (startY + elapsedTime / 500).toInt()
                val sway = (kotlin.math.sin(elapsedTime / 500.0) * 2).toInt()
                obj.x = (startX + sway).coerceIn(0, 24)

                if (obj.y > 25) obj.lifetimeMs = 0
            }
            else if (obj.id.startsWith("cloud")) {
                val elapsedTime = obj.elapsedTime
                val idParts = obj.id.split("_")
                val startX = idParts.getOrNull(2)?.toIntOrNull() ?: 12
                // A cloud moves one column per 2000 ms and wraps through the modulo. Example:
                // startX 14 at 6000 ms gives (14+3)%30-5 = 12.
                obj.x = (startX + (elapsedTime / 2000).toInt()) % 30 - 5
                if (obj.x > 25) obj.lifetimeMs = 0
            }
        }
    }

    fun getLayerSprite(layerName: String): Sprite? {
        // While the pet is hidden (set by triggerExplosion), every layer returns null, so only
        // world objects are drawn.
        if (!petVisible) return null
        return layerAnimations[layerName]
            ?.let { anim ->
                val spriteName = anim.currentSprite()
                spriteRegistry.getSprite(spriteName)
            }
    }

    /**
     * Get all active world objects for rendering.
     * Expired objects are already removed by update().
     */
    fun getWorldObjects(): List<WorldObject> {
        // Returns a copy, so a renderer iterating it is not affected by later adds and removes.
        return worldObjects.toList()
    }

    fun addPoop(x: Int, y: Int) {
        val poopObj = WorldObjectFactory.createPoop(x, y, animationRegistry)
        worldObjects.add(poopObj)

        // Flies spawn detection
        val poopCount = worldObjects.count { it.id.startsWith("poop") }
        if (poopCount >= 2) {
            val fliesX = x + (Random.nextInt(-2, 3))
            val fliesY = y - 1
            worldObjects.add(WorldObjectFactory.createFlies(fliesX, fliesY, animationRegistry))
        }
    }

    fun cleanPoops() {
        // Flies are removed together with poop, since their spawning depends on poop.
        worldObjects.removeAll { it.id.startsWith("poop") || it.id.startsWith("flies") }
    }

    fun triggerEating() {
        isEating = true
        // Resetting the timer means repeated feeding restarts the 2500 ms eating window.
        eatTimer = 0L

        val foodObj = WorldObjectFactory.createFood(22, 11, animationRegistry)
        // A 500 ms lifetime covers the 300 ms slide plus a short rest at x 12.
        foodObj.lifetimeMs = 500
        worldObjects.add(foodObj)

        updateLayerAnimationsForTemporaryState()
    }

    fun triggerPlay() {
        isPlaying = true
        playTimer = 0L

        // Spawns up to two hearts (skipped at three live) and one sparkle.
        spawnHearts()
        spawnSparkle()

        updateLayerAnimationsForTemporaryState()
    }

    /**
     * Trigger explosion animation.
     * Sets isExploding flag and creates explosion world object.
     */
    fun triggerExplosion() {
        // Both stay set until reset, the only place in this class that clears them.
        isExploding = true
        petVisible = false
        explosionTimer = 0L

        // Clear all existing world objects
        worldObjects.clear()

        val explosionObj = WorldObjectFactory.createExplosion(animationRegistry)
        worldObjects.add(explosionObj)
    }

    private fun updateLayerAnimationsForTemporaryState() {
        // Unlike updatePetState, this refreshes the layers only when the resolved name actually
        // changes.
        if (currentConfig == null) return

        val stateName = when {
            isVomiting -> "vomiting"
            isWobbling && lastStage == PetStage.EGG -> "wobble"
            else -> {
                PetConfigFactory.determineStateName(
                    lastMood ?: Mood.NEUTRAL,
                    lastSleeping ?: false,
                    isEating,
                    lastSick ?: false,
                    lastDirty ?: false,
                    isPlaying
                )
            }
        }

        if (stateName != currentStateName) {
            currentStateName = stateName
            updateLayerAnimations()
        }
    }

    private fun spawnHeart() {
        // Three regions: left (x 2-4, y 7-9), right (x 18-20, y 7-9) and top (x 10-14, y 4-6). One
        // region is picked at random.
        val spawnPoints = listOf(
            Pair(Random.nextInt(3) + 2, Random.nextInt(3) + 7),
            Pair(Random.nextInt(3) + 18, Random.nextInt(3) + 7),
            Pair(Random.nextInt(5) + 10, Random.nextInt(3) + 4)
        )
        val (heartX, heartY) = spawnPoints.random()

        worldObjects.add(WorldObjectFactory.createHeart(heartX, heartY, animationRegistry).apply { lifetimeMs = 3000 })
    }

    private fun spawnHearts() {
        // The cap is re-checked before each of the two spawns, so with two hearts alive only one
        // more is added.
        for (i in 0 until 2) {
            if (worldObjects.count { it.id.startsWith("heart") } >= 3) continue
            spawnHeart()
        }
    }

    private fun spawnZzz() {
        worldObjects.add(
            WorldObjectFactory.createZzz(16, 2, animationRegistry)
        )
    }

    private fun spawnTears() {
        // Always adds a pair at fixed positions, which is why the tear cap in
        // handleWorldObjectSpawning can be passed by one.
        worldObjects.addAll(listOf(
            WorldObjectFactory.createTear(7, 9, animationRegistry),
            WorldObjectFactory.createTear(17, 9, animationRegistry)
        ))
    }

    fun spawnSparkle() {
        // nextInt's upper bound is exclusive, so a sparkle lands in 2 to 22 on both axes.
        val sparkleX = Random.nextInt(2, 23)
        val sparkleY = Random.nextInt(2, 23)
        worldObjects.add(
            WorldObjectFactory.createSparkle(sparkleX, sparkleY, animationRegistry)
        )
    }

    fun spawnMusicNotes() {
        val centerX = 10
        val centerY = 8

        // A note is placed 4 columns either side of (10, 8) and one row up or down. Its shape is
        // 1, 2 or 3.
        val noteX = centerX + (Random.nextInt(-4, 5))
        val noteY = centerY + (Random.nextInt(-1, 2))
        val noteShape = Random.nextInt(1, 4)

        val note = WorldObjectFactory.createMusicNote(noteX, noteY, noteShape, animationRegistry)
        worldObjects.add(note)
    }

    fun spawnSweatDrops() {
        // One or two drops, each within 3 columns and 1 row of (10, 8), with size 1 or 2.
        val dropsCount = Random.nextInt(1, 3)
        val centerX = 10
        val centerY = 8

        for (i in 0 until dropsCount) {
            val dropX = centerX + (Random.nextInt(-3, 4))
            val dropY = centerY + (Random.nextInt(-1, 2))
            val dropSize = Random.nextInt(1, 3)

            worldObjects.add(
                WorldObjectFactory.createSweatDrop(dropX, dropY, dropSize, animationRegistry)
            )
        }
    }

    fun spawnThoughtBubble() {
        // Existing pieces are removed first, so repeated calls never stack duplicate bubbles.
        worldObjects.removeAll { it.id.startsWith("thought") }

        worldObjects.add(
            WorldObjectFactory.createThoughtBubble(8, 2, animationRegistry).apply { lifetimeMs = -1 }
        )
        worldObjects.add(
            WorldObjectFactory.createThoughtSmall(14, 7, 1, animationRegistry).apply { lifetimeMs = -1 }
        )
        worldObjects.add(
            WorldObjectFactory.createThoughtSmall(16, 9, 2, animationRegistry).apply { lifetimeMs = -1 }
        )
    }

    fun removeThoughtBubble() {
        worldObjects.removeAll { it.id.startsWith("thought") }
    }

    fun triggerVomiting() {
        // Resetting the timer means a repeated trigger restarts the 1300 ms window.
        isVomiting = true
        vomitTimer = 0L

        spawnVomit()

        updateLayerAnimationsForTemporaryState()
    }

    private fun spawnVomit() {
        worldObjects.add(WorldObjectFactory.createVomit(0, 0, animationRegistry))
    }

    fun clearWorldObjects() {
        worldObjects.clear()
    }

    fun updateWeather(weatherType: WeatherType?) {
        // Acts only on a change of type, so repeated calls with the same type do not duplicate the
        // static objects.
        if (weatherType != currentWeatherType) {
            worldObjects.removeAll { 
                // The "snow" prefix also removes snow_ground, and "rain" removes falling drops.
                it.id.startsWith("sun") || 
                it.id.startsWith("cloud") || 
                it.id.startsWith("fog") || 
                it.id.startsWith("rain") ||
                it.id.startsWith("snow") ||
                it.id.startsWith("lightning")
            }
            currentWeatherType = weatherType
            weatherTimer = 0L
            rainTimer = 0L
            snowTimer = 0L
            lightningTimer = 0L

            // RAINY and null add nothing here. Rain comes only from handleWeatherSpawning.
            when (weatherType) {
                WeatherType.SUNNY -> {
                    worldObjects.add(WorldObjectFactory.createSun(0, 0, animationRegistry))
                }
                WeatherType.PARTLY_CLOUDY -> {
                    worldObjects.add(WorldObjectFactory.createSun(0, 0, animationRegistry))
                    worldObjects.add(WorldObjectFactory.createCloud(8, 0, animationRegistry))
                }
                WeatherType.CLOUDY, WeatherType.CLOUDY_NIGHT -> {
                    worldObjects.add(WorldObjectFactory.createCloud(2, 0, animationRegistry))
                    worldObjects.add(WorldObjectFactory.createCloud(14, 1, animationRegistry))
                }
                WeatherType.CLEAR_NIGHT -> {
                    worldObjects.add(WorldObjectFactory.createMoon(0, 0, animationRegistry))
                }
                WeatherType.FOGGY -> {
                    worldObjects.add(WorldObjectFactory.createFog(7, 17, animationRegistry))
                    worldObjects.add(WorldObjectFactory.createFog(2, 20, animationRegistry))
                }
                WeatherType.SNOWY -> {
                    // The display target is captured now, so the ground keeps it even if
                    // setWeatherOnGlyph changes later.
                    worldObjects.add(WorldObjectFactory.createSnowGround(animationRegistry, getWeatherDisplayTarget()))
                }
                WeatherType.STORMY -> {
                    worldObjects.add(WorldObjectFactory.createCloud(1, 0, animationRegistry, true))
                    worldObjects.add(WorldObjectFactory.createCloud(12, 0, animationRegistry, true))
                }
                else -> {}
            }
        }
    }

    private fun handleWeatherSpawning(deltaMs: Long) {
        val weatherTarget = getWeatherDisplayTarget()
        when (currentWeatherType) {
            WeatherType.RAINY -> {
                rainTimer += deltaMs
                // Rain adds a drop every 200+ ms, with at most 6 alive. Spawning y ranges from -2
                // to 1, so drops can start above the visible area.
                if (rainTimer > 200) {
                    if (worldObjects.count { it.id.startsWith("rain") } < 6) {
                        val x = Random.nextInt(2, 23)
                        val y = Random.nextInt(-2, 2)
                        worldObjects.add(WorldObjectFactory.createRain(x, y, animationRegistry, weatherTarget))
                        rainTimer = 0
                    }
                }
            }
            WeatherType.SNOWY -> {
                snowTimer += deltaMs
                if (snowTimer > 600) {
                    // The cap counts only falling flakes, not the ground piece.
                    if (worldObjects.count { it.id.startsWith("snow_") && it.id != "snow_ground" } < 4) {
                        val x = Random.nextInt(2, 23)
                        val y = Random.nextInt(0, 3)
                        worldObjects.add(WorldObjectFactory.createSnow(x, y, animationRegistry, weatherTarget))
                        snowTimer = 0
                    }
                }
            }
            WeatherType.STORMY -> {
                rainTimer += deltaMs
                // Storms drop rain faster than RAINY: every 150+ ms, up to 8 drops.
                if (rainTimer > 150) {
                    if (worldObjects.count { it.id.startsWith("rain") } < 8) {
                        val x = Random.nextInt(2, 23)
                        val y = Random.nextInt(-3, 1)
                        worldObjects.add(WorldObjectFactory.createRain(x, y, animationRegistry, weatherTarget))
                        rainTimer = 0
                    }
                }
                lightningTimer += deltaMs
                // Lightning strikes after more than 5000 ms, only when none is alive, at x 5 to
                // 19.
                if (lightningTimer > 5000) {
                    if (worldObjects.none { it.id.startsWith("lightning") }) {
                        val x = Random.nextInt(5, 20)
                        worldObjects.add(WorldObjectFactory.createLightning(x, 1, animationRegistry, weatherTarget))
                        lightningTimer = 0
                    }
                }
            }
            else -> {}
        }
    }

    fun reset() {
        // With the layer map empty and the config null, the next updatePetState rebuilds both.
        layerAnimations.clear()
        worldObjects.clear()
        currentConfig = null
        currentStateName = "idle"
        lastUpdateTime = System.currentTimeMillis()
        sparkleTimer = 0
        tearTimer = 0
        heartTimer = 0
        currentWeatherType = null
        isExploding = false
        petVisible = true
        explosionTimer = 0
    }

    /**
     * Check if explosion animation is currently active.
     */
    fun isExplosionActive(): Boolean = isExploding

    /**
     * Enable or disable weather effects on the Glyph matrix display.
     */
    fun setWeatherOnGlyph(enabled: Boolean) {
        // Takes effect for weather objects created from now on.
        weatherOnGlyph = enabled
    }
}
