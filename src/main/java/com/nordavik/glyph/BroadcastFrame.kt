package com.nordavik.glyph

import com.nordavik.glyph.sprites.WorldObject

/**
 * Broadcasts the current display buffer and the given world objects to all listeners.
 */
internal fun SharedDisplayService.broadcastFrame(sprites: List<WorldObject>) {
    // Sprites come from the caller rather than from spriteRenderer.
    displayListeners.forEach { listener ->
        listener.onDisplayUpdate(currentBuffer, sprites)
    }
}
