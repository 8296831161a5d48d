package com.nordavik.ui.screens

import kotlinx.serialization.Serializable

/** A single animation frame: its time and a grid of pixel values. */
@Serializable
data class LottieFrame(val time: Long, val pixels: List<List<Int>>)
