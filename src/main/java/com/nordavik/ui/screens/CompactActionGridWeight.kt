package com.nordavik.ui.screens

import com.nordavik.engine.PetEngine

/**
 * Returns weight 1 for every action, so the buttons of a row share its width equally.
 */
internal object CompactActionGridWeight : (PetEngine.Action) -> Float {
    override fun invoke(it: PetEngine.Action): Float = 1f
}
