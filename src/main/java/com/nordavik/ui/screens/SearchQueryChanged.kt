/*
 * Value-change callback that writes each new text from the field into the shared search query
 * state.
 */
package com.nordavik.ui.screens

import androidx.compose.runtime.MutableState

class SearchQueryChanged(
    private val searchQuery: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        searchQuery.value = it
    }
}
