/*
 * Ends a dev mode tap run two seconds after it is scheduled.
 */
package com.nordavik.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun resetDevModeTapCount(
    devModeTapCount: MutableState<Int>,
) {
    // Each tap launches its own reset, so the first tap's reset clears the run.
    delay(2000)
    devModeTapCount.value = 0
}
