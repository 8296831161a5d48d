/*
 * Content-type function for animation list items that always returns null.
 */
package com.nordavik.ui.screens

internal object AnimationDefaultContentType : (String) -> Nothing? {
    override fun invoke(item: String): Nothing? = null
}
