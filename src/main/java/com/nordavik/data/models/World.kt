package com.nordavik.data.models

/**
 * Minimal world identity data class.
 */
data class World(
    val seed: Long,
    val version: Int = 1,
    val createdAt: Long = System.currentTimeMillis()
)
