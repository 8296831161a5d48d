/*
 * Trailing content for a search field that shows a clear button only while the query is non-empty.
 * Tapping the button resets the query to empty, which hides the button again.
 */
package com.nordavik.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class SearchClearButtonContent(
    private val searchQuery: MutableState<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        if (searchQuery.value.isNotEmpty()) {
            // The handler is remembered per state object, so repeated recompositions reuse it.
            val onClick = remember(searchQuery) { ClearSearchOnClick(searchQuery) }
            IconButton(onClick = onClick) {
                Icon(Icons.Default.Clear, contentDescription = "Clear")
            }
        }
    }
}
