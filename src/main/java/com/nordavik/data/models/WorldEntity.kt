package com.nordavik.data.models

/**
 * createdAt and lastUpdate each read the clock separately, so may differ slightly.
 */
data class WorldEntity(
	val id: Long = 0,

	val type: EntityType,

	val x: Int,

	val y: Int,

	val data: String = "",

	val createdAt: Long = System.currentTimeMillis(),

	val lastUpdate: Long = System.currentTimeMillis()
)
