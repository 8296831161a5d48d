/*
 * Click handler that empties the shared search query state, so anything reading the query
 * recomposes.
 */
package com.nordavik.ui.screens

import androidx.compose.runtime.MutableState

class ClearSearchOnClick(
    private val searchQuery: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        searchQuery.value = ""
    }
}
