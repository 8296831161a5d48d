package com.nordavik.glyph

/**
 * Broadcasts the current display buffer and sprite list to all listeners.
 */
fun SharedDisplayService.broadcastTriggeredFrame() {
    // Fetched once per frame, so all listeners get the same list.
    val sprites = spriteRenderer.getWorldObjectsForUI()
    displayListeners.forEach { listener ->
        listener.onDisplayUpdate(currentBuffer, sprites)
    }
}
