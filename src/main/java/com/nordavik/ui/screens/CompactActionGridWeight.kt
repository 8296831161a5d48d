package com.nordavik.ui.screens

import com.nordavik.engine.PetEngine

/**
 * Returns weight 0 for every action, whatever its kind.
 */
private object CompactActionGridWeight : (PetEngine.Action) -> Float {
    override fun invoke(it: PetEngine.Action): Float = 0f
}
