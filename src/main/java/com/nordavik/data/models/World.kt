package com.nordavik.data.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Minimal world identity data class.
 */
@Entity(tableName = "worlds")
data class World(
    @PrimaryKey
    val id: Long = 1,
    val seed: Long,
    val version: Int = 1,
    val createdAt: Long = System.currentTimeMillis()
)
