/*
 * Starts haptic pips matching the pet's actual mood; a null state is ignored.
 */
package com.nordavik.ui.viewmodels

import com.nordavik.engine.PetEngine

suspend fun MainViewModel.collectPetStateHaptics(state: PetEngine.PetState?) {
    if (state != null) hapticManager.startRandomPips(state.actualMood)
}
