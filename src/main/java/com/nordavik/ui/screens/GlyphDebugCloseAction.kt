/*
 * Callback that hides the glyph debug screen by clearing the shared showGlyphDebug flag.
 */
package com.nordavik.ui.screens

import androidx.compose.runtime.MutableState

internal class GlyphDebugCloseAction(
    private val showGlyphDebug: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showGlyphDebug.value = false
    }
}
