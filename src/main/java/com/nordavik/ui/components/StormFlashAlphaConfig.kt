/*
 * Alpha keyframes over a 3 s cycle: zero until 2700 ms, then on, off, on.
 */
package com.nordavik.ui.components

import androidx.compose.animation.core.KeyframesSpec

val StormFlashAlphaConfig: KeyframesSpec.KeyframesSpecConfig<Float>.() -> Unit = {
    durationMillis = 3000
    0f at 0
    0f at 2700
    1f at 2800
    0f at 2900
    1f at 3000
}
