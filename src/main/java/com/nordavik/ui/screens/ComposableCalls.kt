package com.nordavik.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * Runs [content] in the given [composer], for hand-written lambdas that receive their composer directly.
 */
internal fun callComposable(composer: Composer, content: @Composable () -> Unit) {
    // The cast relies on a composable lambda also accepting a composer and an Int of changed
    // flags, here passed as 1.
    @Suppress("UNCHECKED_CAST")
    val function = content as (Composer, Int) -> Unit
    function(composer, 1)
}
