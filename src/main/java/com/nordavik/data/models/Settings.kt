/*
 * Holds user preferences as an immutable serializable record; any field missing from decoded input
 * takes its default.
 */
package com.nordavik.data.models

import kotlinx.serialization.Serializable

@Serializable
data class Settings(
    val glyphEnabled: Boolean = true,
    val quietStart: Int = 22,
    val quietEnd: Int = 7,
    val toyInput: String = "VOL_DOWN",
    val glyphBrightness: Int = 255,
    val haptics: Boolean = true,
    val notificationsEnabled: Boolean = true,
    val gyroSensitivity: Float = 3.0f
)
