/*
 * Adapts a per-name content-type function to the index-based form by looking up items[index].
 */
package com.nordavik.ui.screens

internal class SpriteItemContentType(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
