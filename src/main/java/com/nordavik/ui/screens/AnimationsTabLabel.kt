/*
 * Tab label showing the animation count. The count is read from the list captured at construction,
 * so the label only changes when it is rebuilt with a new list.
 */
package com.nordavik.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class AnimationsTabLabel(
    private val filteredAnimations: List<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            "Animations (${filteredAnimations.size})",
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
