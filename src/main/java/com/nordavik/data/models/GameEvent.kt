/*
 * Events table row. With id 0, Room assigns the key, and timestamp defaults to creation
 * milliseconds.
 */
package com.nordavik.data.models

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "events")
data class GameEvent(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val petId: Long,
    val timestamp: Long = System.currentTimeMillis(),
    val type: EventType,
    val payloadJson: String = ""
)
