/*
 * Renders GlyphTestScreen with a back callback built by GlyphTestCloseAction around showGlyphTest.
 */
package com.nordavik.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class GlyphTestContent(
    private val showGlyphTest: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Keyed remember reuses the callback until a different state object is passed in.
        GlyphTestScreen(onBack = remember(showGlyphTest) { GlyphTestCloseAction(showGlyphTest) })
    }
}
