/*
 * Icon content for the grid toggle that reads showGrid during composition, so flipping the state
 * recomposes it. It shows the grid-on icon while the grid is visible and the grid-off icon
 * otherwise.
 */
package com.nordavik.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GridOff
import androidx.compose.material.icons.filled.GridOn
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ToggleGridIconContent(
    private val showGrid: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            if (showGrid.value) Icons.Default.GridOn else Icons.Default.GridOff,
            contentDescription = "Toggle Grid"
        )
    }
}
