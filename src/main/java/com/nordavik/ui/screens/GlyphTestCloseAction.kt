/*
 * Click handler that hides the glyph test by setting its shared flag to false.
 */
package com.nordavik.ui.screens

import androidx.compose.runtime.MutableState

class GlyphTestCloseAction(
    private val showGlyphTest: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showGlyphTest.value = false
    }
}
