/*
 * Camera settings: a mode, a centre point defaulting to 128,128, and yaw/pitch pairs.
 */
package com.nordavik.data.models

data class CameraState(
    val mode: CameraMode = CameraMode.APP,
    val centerX: Int = 128,
    val centerY: Int = 128,
    val yaw0: Float = 0f,
    val pitch0: Float = 0f,
    val lastYaw: Float = 0f,
    val lastPitch: Float = 0f
)
