package com.nordavik.ui.screens

import androidx.compose.runtime.MutableState

class HideGlyphTestNestedAction(
    private val showGlyphTest: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showGlyphTest.value = false
    }
}
