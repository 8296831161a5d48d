package com.nordavik.glyph

import kotlinx.coroutines.delay

/**
 * Waits two seconds, then resets the current action to `IDLE`.
 */
internal suspend fun SharedDisplayService.resetActionAfterDelay() {
    // If the coroutine is cancelled during the delay, the reset to IDLE is skipped.
    delay(2000)
    currentAction = SharedDisplayService.PetAction.IDLE
}
