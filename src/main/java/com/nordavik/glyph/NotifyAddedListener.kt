package com.nordavik.glyph

/**
 * Sends the current display buffer and world objects to a newly added listener.
 */
fun SharedDisplayService.notifyAddedListener(listener: SharedDisplayService.DisplayUpdateListener) {
    val sprites = spriteRenderer.getWorldObjectsForUI()
    // Sends the frame already on display, so the new listener starts in step.
    listener.onDisplayUpdate(currentBuffer, sprites)
}
