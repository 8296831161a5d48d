/*
 * Top bar action that renders a grid-toggle icon button wired to the shared showGrid state.
 */
package com.nordavik.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class GlyphTestTopBarAction(
    private val showGrid: MutableState<Boolean>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Keyed on the state object, so recompositions reuse the same handler instead of
        // allocating a new one.
        val onClick = remember(showGrid) { ToggleGridOnClick(showGrid) }
        IconButton(onClick = onClick, content = ToggleGridIconContent(showGrid))
    }
}
