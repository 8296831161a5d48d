/*
 * Renders GlyphDebugScreen with a back callback that sets showGlyphDebug to false.
 */
package com.nordavik.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class GlyphDebugContent(
    private val showGlyphDebug: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Keyed remember keeps the same onBack instance across recompositions, renewed only when
        // the state object changes.
        GlyphDebugScreen(onBack = remember(showGlyphDebug) { GlyphDebugCloseAction(showGlyphDebug) })
    }
}
