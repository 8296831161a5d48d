/*
 * Content-type function for sprite list items that always returns null.
 */
package com.nordavik.ui.screens

internal object SpriteDefaultContentType : (String) -> Nothing? {
    override fun invoke(item: String): Nothing? = null
}
