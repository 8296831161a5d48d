package com.nordavik.ui.screens

import kotlinx.serialization.Serializable

/**
 * Represents a single recording of a Glyph sequence
 */
@Serializable
data class GlyphRecording(
    val frames: List<LottieFrame>,
    val duration: Long,
    val width: Int = 25,
    val height: Int = 25
)
