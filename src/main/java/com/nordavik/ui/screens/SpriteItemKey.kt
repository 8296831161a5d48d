/*
 * Maps a list index to the key computed for the sprite name at that index.
 */
package com.nordavik.ui.screens

internal class SpriteItemKey(
    private val key: (String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
