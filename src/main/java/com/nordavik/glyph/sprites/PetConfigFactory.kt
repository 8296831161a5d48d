/*
 * Builds the sprite setup for each pet stage and picks which named state a pet is in. Each stage
 * function returns a fresh PetStateConfig holding a default map from layer name ("body", "eyes",
 * "mouth") to sprite name, plus a map from state name to a partial layer map. getConfigForStage
 * chooses one of these builders by stage, and determineStateName turns mood and status flags into
 * a state name. Callers pair the two: the name from determineStateName is meant to be looked up
 * among the keys of the chosen config's states.
 */
package com.nordavik.glyph.sprites

import com.nordavik.data.models.Mood
import com.nordavik.data.models.PetStage

/**
 * Factory for creating PetStateConfig instances for all evolution stages.
 *
 * This eliminates duplication by centralizing pet configuration logic
 * in one place.
 */
object PetConfigFactory {

    /**
     * Create configuration for EGG stage.
     * Simple egg with wobble and hatch animations.
     */
    fun createEggConfig(): PetStateConfig {

        // The egg uses only the "body" layer. Its two states, "wobble" and "hatch", are not names
        // that determineStateName can return, so they are reached only by callers that pass those
        // names directly.
        return PetStateConfig(
            stage = PetStage.EGG,
            defaultState = mapOf(
                "body" to "egg_idle"
            ),
            states = mapOf(
                "wobble" to mapOf("body" to "egg_wobble"),
                "hatch" to mapOf("body" to "egg_crack")
            )
        )
    }

    /**
     * Create configuration for BABY stage.
     * Simple pet with basic expressions.
     */
    fun createBabyConfig(): PetStateConfig {

        // The baby defines all three layers by default, but each state lists only the layers it
        // names. For example, "eating" gives only a mouth sprite and "happy" gives eyes and mouth.
        // The baby has no "dirty" or "ecstatic" key, although determineStateName can return both.
        return PetStateConfig(
            stage = PetStage.BABY,
            defaultState = mapOf(
                "body" to "baby_body_idle",
                "eyes" to "baby_eyes_blink",
                "mouth" to "baby_mouth_idle"
            ),
            states = mapOf(
                "happy" to mapOf(
                    "eyes" to "baby_eyes_happy",
                    "mouth" to "baby_mouth_smile"
                ),
                "sad" to mapOf(
                    "eyes" to "baby_eyes_sad",
                    "mouth" to "baby_mouth_frown"
                ),
                "sleeping" to mapOf(
                    "body" to "baby_body_sleep",
                    "eyes" to "baby_eyes_closed",
                    "mouth" to "baby_mouth_idle"
                ),
                "eating" to mapOf(
                    "mouth" to "baby_mouth_eat"
                ),
                "sick" to mapOf(
                    "body" to "baby_body_sick",
                    "eyes" to "baby_eyes_sad",
                    "mouth" to "baby_mouth_sick"
                ),
                "playing" to mapOf(
                    "body" to "baby_body_bounce",
                    "eyes" to "baby_eyes_happy",
                    "mouth" to "baby_mouth_smile"
                ),
                "vomiting" to mapOf(
                    "body" to "baby_body_sick",
                    "eyes" to "baby_eyes_shocked",
                    "mouth" to "baby_mouth_vomit"
                )
            )
        )
    }

    /**
     * Create configuration for CHILD stage.
     * More expressive pet with additional features.
     */
    fun createChildConfig(): PetStateConfig {

        // The child has the same keys as the baby plus "ecstatic" and "dirty". The "dirty" state
        // lists only the body layer, while "ecstatic" and the other full states set all three
        // layers.
        return PetStateConfig(
            stage = PetStage.CHILD,
            defaultState = mapOf(
                "body" to "child_body_idle",
                "eyes" to "child_eyes_blink",
                "mouth" to "child_mouth_idle"
            ),
            states = mapOf(
                "happy" to mapOf(
                    "eyes" to "child_eyes_happy",
                    "mouth" to "child_mouth_smile"
                ),
                "ecstatic" to mapOf(
                    "body" to "child_body_jump",
                    "eyes" to "child_eyes_sparkle",
                    "mouth" to "child_mouth_bigsmile"
                ),
                "sad" to mapOf(
                    "eyes" to "child_eyes_sad",
                    "mouth" to "child_mouth_frown"
                ),
                "sleeping" to mapOf(
                    "body" to "child_body_sleep",
                    "eyes" to "child_eyes_closed",
                    "mouth" to "child_mouth_idle"
                ),
                "eating" to mapOf(
                    "mouth" to "child_mouth_eat"
                ),
                "sick" to mapOf(
                    "body" to "child_body_sick",
                    "eyes" to "child_eyes_dizzy",
                    "mouth" to "child_mouth_sick"
                ),
                "playing" to mapOf(
                    "body" to "child_body_play",
                    "eyes" to "child_eyes_happy",
                    "mouth" to "child_mouth_smile"
                ),
                "dirty" to mapOf(
                    "body" to "child_body_dirty"
                ),
                "vomiting" to mapOf(
                    "body" to "child_body_sick",
                    "eyes" to "child_eyes_shocked",
                    "mouth" to "child_mouth_vomit"
                )
            )
        )
    }

    /**
     * Create configuration for TEEN stage.
     * Nearly adult pet with full range of expressions.
     */
    fun createTeenConfig(): PetStateConfig {

        // The teen has the same nine state keys as the child; only the sprite names differ. For
        // example, "ecstatic" uses a dance body here, where the child uses a jump body.
        return PetStateConfig(
            stage = PetStage.TEEN,
            defaultState = mapOf(
                "body" to "teen_body_idle",
                "eyes" to "teen_eyes_blink",
                "mouth" to "teen_mouth_idle"
            ),
            states = mapOf(
                "happy" to mapOf(
                    "eyes" to "teen_eyes_happy",
                    "mouth" to "teen_mouth_smile"
                ),
                "ecstatic" to mapOf(
                    "body" to "teen_body_dance",
                    "eyes" to "teen_eyes_sparkle",
                    "mouth" to "teen_mouth_bigsmile"
                ),
                "sad" to mapOf(
                    "eyes" to "teen_eyes_sad",
                    "mouth" to "teen_mouth_frown"
                ),
                "sleeping" to mapOf(
                    "body" to "teen_body_sleep",
                    "eyes" to "teen_eyes_closed",
                    "mouth" to "teen_mouth_idle"
                ),
                "eating" to mapOf(
                    "mouth" to "teen_mouth_eat"
                ),
                "sick" to mapOf(
                    "body" to "teen_body_sick",
                    "eyes" to "teen_eyes_dizzy",
                    "mouth" to "teen_mouth_sick"
                ),
                "playing" to mapOf(
                    "body" to "teen_body_play",
                    "eyes" to "teen_eyes_happy",
                    "mouth" to "teen_mouth_smile"
                ),
                "dirty" to mapOf(
                    "body" to "teen_body_dirty"
                ),
                "vomiting" to mapOf(
                    "body" to "teen_body_sick",
                    "eyes" to "teen_eyes_shocked",
                    "mouth" to "teen_mouth_vomit"
                )
            )
        )
    }

    /**
     * Create configuration for ADULT stage.
     * Full-featured pet with all layers and expressions.
     */
    fun createAdultConfig(): PetStateConfig {

        // The adult has the teen's keys plus "working", which determineStateName never returns.
        // Stages that borrow the adult setup also get this full set of keys.
        return PetStateConfig(
            stage = PetStage.ADULT,
            defaultState = mapOf(
                "body" to "adult_body_idle",
                "eyes" to "adult_eyes_blink",
                "mouth" to "adult_mouth_idle"
            ),
            states = mapOf(
                "happy" to mapOf(
                    "eyes" to "adult_eyes_happy",
                    "mouth" to "adult_mouth_smile"
                ),
                "ecstatic" to mapOf(
                    "body" to "adult_body_dance",
                    "eyes" to "adult_eyes_sparkle",
                    "mouth" to "adult_mouth_bigsmile"
                ),
                "sad" to mapOf(
                    "eyes" to "adult_eyes_sad",
                    "mouth" to "adult_mouth_frown"
                ),
                "sleeping" to mapOf(
                    "body" to "adult_body_sleep",
                    "eyes" to "adult_eyes_closed",
                    "mouth" to "adult_mouth_idle"
                ),
                "eating" to mapOf(
                    "mouth" to "adult_mouth_eat"
                ),
                "sick" to mapOf(
                    "body" to "adult_body_sick",
                    "eyes" to "adult_eyes_dizzy",
                    "mouth" to "adult_mouth_sick"
                ),
                "playing" to mapOf(
                    "body" to "adult_body_play",
                    "eyes" to "adult_eyes_happy",
                    "mouth" to "adult_mouth_smile"
                ),
                "dirty" to mapOf(
                    "body" to "adult_body_dirty"
                ),
                "working" to mapOf(
                    "body" to "adult_body_focused",
                    "eyes" to "adult_eyes_focused",
                    "mouth" to "adult_mouth_concentrated"
                ),
                "vomiting" to mapOf(
                    "body" to "adult_body_sick",
                    "eyes" to "adult_eyes_shocked",
                    "mouth" to "adult_mouth_vomit"
                )
            )
        )
    }

    /**
     * Get configuration for a given stage.
     */
    fun getConfigForStage(stage: PetStage): PetStateConfig {
        // This when has no else branch and is used as a value, so adding a constant to PetStage
        // stops the build until it is mapped here. Each call runs a builder, so every call returns
        // new maps and nothing is cached.
        return when (stage) {
            PetStage.EGG -> createEggConfig()
            PetStage.BABY -> createBabyConfig()
            PetStage.CHILD -> createChildConfig()
            PetStage.TEEN -> createTeenConfig()
            PetStage.ADULT -> createAdultConfig()
            // The config returned for LEAVING and EXPLODED still carries stage = PetStage.ADULT,
            // not the stage that was passed in.
            PetStage.LEAVING -> createAdultConfig() // Use adult config for leaving state
            PetStage.EXPLODED -> createAdultConfig() // Use adult config for exploded state
        }
    }

    /**
     * Determine state name based on pet stats.
     *
     * This centralizes state determination logic in one place for consistency.
     * Each stage config uses these state names but may define different
     * sprite layers for each state.
     *
     * @param mood Current mood
     * @param sleeping Sleep status
     * @param eating Eating status
     * @param sick Sickness status
     * @param dirty Dirty status
     * @param playing Playing status
     * @return State name for current configuration
     */
    fun determineStateName(
        mood: Mood,
        sleeping: Boolean,
        eating: Boolean,
        sick: Boolean,
        dirty: Boolean,
        playing: Boolean
    ): String {
        // The branches are checked from top to bottom, and the first true one wins. For example,
        // with sleeping = true and sick = true the result is "sleeping". With eating = false, sick
        // = true and playing = true it is "sick".
        return when {
            sleeping -> "sleeping"
            eating -> "eating"
            sick -> "sick"
            // Playing outranks dirtiness and mood. For example, playing = true, dirty = true and
            // mood = ECSTATIC give "playing", not "dirty" or "ecstatic".
            playing -> "playing"
            dirty -> "dirty"
            // Mood is read only when all five flags are false. So a dirty pet reports "dirty"
            // whatever its mood, and its mood affects the state name only once it is clean.
            mood == Mood.ECSTATIC -> "ecstatic"
            mood == Mood.HAPPY -> "happy"
            // SAD is the last mood with its own state name.
            mood == Mood.SAD -> "sad"
            // NEUTRAL and every mood not listed above both map to "idle", which no states map
            // here has as a key.
            mood == Mood.NEUTRAL -> "idle"
            else -> "idle"
        }
    }

}
