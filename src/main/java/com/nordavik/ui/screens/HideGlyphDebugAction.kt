/*
 * Callback that hides the glyph debug screen by setting showGlyphDebug to false, as
 * GlyphDebugCloseAction does.
 */
package com.nordavik.ui.screens

import androidx.compose.runtime.MutableState

internal class HideGlyphDebugAction(
    private val showGlyphDebug: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showGlyphDebug.value = false
    }
}
