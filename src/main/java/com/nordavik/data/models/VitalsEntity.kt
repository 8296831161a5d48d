/*
 * Room entity storing one timestamped snapshot of a pet's five vitals per row in vitals_history.
 */
package com.nordavik.data.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leaving id at 0 lets Room generate each row's key.
 */
@Entity(tableName = "vitals_history")
data class VitalsEntity(
	@PrimaryKey(autoGenerate = true)
	val id: Long = 0,

	val petId: Long = 1L,

	val hunger: Int,

	val energy: Int,

	@ColumnInfo(name = "clean")
	val cleanliness: Int,

	@ColumnInfo(name = "happy")
	val happiness: Int,

	val health: Int,

	val timestamp: Long = System.currentTimeMillis()
)
