package com.nordavik.data.models

/**
 * petId defaults to 1 and timestamp to the construction time.
 */
data class VitalsEntity(
	val id: Long = 0,

	val petId: Long = 1L,

	val hunger: Int,

	val energy: Int,

	val cleanliness: Int,

	val happiness: Int,

	val health: Int,

	val timestamp: Long = System.currentTimeMillis()
)
