/*
 * Divides an animated integer state by 100, so 75 yields 0.75 progress.
 */
package com.nordavik.ui.screens

import androidx.compose.runtime.State

internal class AnimatedStatBadgeProgress(
    private val animatedValue: State<Int>
) : () -> Float {
    override fun invoke(): Float {
        return animatedValue.value / 100f
    }
}
