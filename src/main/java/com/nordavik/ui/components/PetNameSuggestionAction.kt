package com.nordavik.ui.components

import androidx.compose.runtime.MutableState

/**
 * Puts one of the suggested names, picked at random, into the name field.
 */
internal class PetNameSuggestionAction(
    private val suggestedNames: List<String>,
    private val petName: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        petName.value = suggestedNames.random()
    }
}
