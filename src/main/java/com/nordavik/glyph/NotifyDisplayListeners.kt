package com.nordavik.glyph

/**
 * Broadcasts the current display buffer and world objects to all registered listeners.
 */
fun SharedDisplayService.notifyDisplayListeners() {
    // The sprite list is fetched once and shared by every listener.
    val sprites = spriteRenderer.getWorldObjectsForUI()
    displayListeners.forEach { it.onDisplayUpdate(currentBuffer, sprites) }
}
