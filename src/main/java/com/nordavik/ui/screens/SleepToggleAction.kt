/*
 * Each invocation passes PetEngine.Action.SleepToggle to the onAction callback supplied at
 * construction.
 */
package com.nordavik.ui.screens

import com.nordavik.engine.PetEngine

internal class SleepToggleAction(
    private val onAction: (PetEngine.Action) -> Unit
) : () -> Unit {
    override fun invoke() {
        onAction(PetEngine.Action.SleepToggle)
    }
}
