/*
 * Room entity for one typed object at integer x, y grid coordinates in world_entities, with an
 * optional free-form data string.
 */
package com.nordavik.data.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "world_entities")
data class WorldEntity(
	@PrimaryKey(autoGenerate = true)
	val id: Long = 0,

	@ColumnInfo(name = "entityType")
	val type: EntityType,

	val x: Int,

	val y: Int,

	val data: String = "",

	val createdAt: Long = System.currentTimeMillis(),

	val lastUpdate: Long = System.currentTimeMillis()
)
