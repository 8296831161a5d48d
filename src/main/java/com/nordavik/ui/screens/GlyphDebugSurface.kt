/*
 * Wraps the glyph debug screen in a full-size Material surface in the theme's surface color,
 * passing the visibility flag down to GlyphDebugContent.
 */
package com.nordavik.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class GlyphDebugSurface(
    private val showGlyphDebug: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.surface,
            content = { GlyphDebugContent(showGlyphDebug)() },
        )
    }
}
