/*
 * Tab label showing the sprite count, taken from the list given at construction. The label changes
 * only when a new instance receives a new list.
 */
package com.nordavik.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class SpritesTabLabel(
    private val filteredSprites: List<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            "Sprites (${filteredSprites.size})",
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
