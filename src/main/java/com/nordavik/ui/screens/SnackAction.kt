/*
 * Each invocation passes PetEngine.Action.Snack to the callback given at construction.
 */
package com.nordavik.ui.screens

import com.nordavik.engine.PetEngine

internal class SnackAction(
    private val onAction: (PetEngine.Action) -> Unit
) : () -> Unit {
    override fun invoke() {
        onAction(PetEngine.Action.Snack)
    }
}
