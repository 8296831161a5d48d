package com.nordavik.glyph.sprites

import com.nordavik.data.models.PetStage

/**
 * Configuration for pet state-based sprite selection
 */
data class PetStateConfig(
    val stage: PetStage,
    val defaultState: Map<String, String>,
    val states: Map<String, Map<String, String>>
) {
    /**
     * Get layer values for a specific state, with fallback to default
     */
    fun resolveState(stateName: String): Map<String, String> {
        // Copy the defaults first so a state overrides only the keys it sets; an unknown state
        // name yields just the defaults.
        val result = defaultState.toMutableMap()
        states[stateName]?.let { result.putAll(it) }
        return result
    }
}
