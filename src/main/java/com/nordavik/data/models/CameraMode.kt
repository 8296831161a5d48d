/*
 * Two camera modes, APP and TOY; CameraState defaults to APP.
 */
package com.nordavik.data.models

enum class CameraMode {
    APP,
    TOY
}
