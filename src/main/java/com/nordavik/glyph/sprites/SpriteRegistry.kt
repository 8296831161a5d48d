/*
 * Keeps sprites in a map keyed by name, where registering a second sprite under an existing name
 * replaces the first.
 */
package com.nordavik.glyph.sprites

/**
 * Registry for storing and retrieving sprites by name.
 */
class SpriteRegistry {
    private val sprites = mutableMapOf<String, Sprite>()

    fun register(sprite: Sprite) {
        sprites[sprite.name] = sprite
    }

    fun registerAll(vararg spriteList: Sprite) {
        spriteList.forEach { register(it) }
    }

    fun getSprite(name: String): Sprite? {
        return sprites[name]
    }

    fun requireSprite(name: String): Sprite {
        // Unlike getSprite, a missing name throws instead of giving null.
        return sprites[name] ?: throw IllegalArgumentException("Sprite '$name' not found in registry")
    }

    fun hasSprite(name: String): Boolean {
        return sprites.containsKey(name)
    }

    fun getAllSpriteNames(): Set<String> {
        // Returns the map's live key view, so later registrations and clear show through it.
        return sprites.keys
    }

    fun clear() {
        sprites.clear()
    }
}
