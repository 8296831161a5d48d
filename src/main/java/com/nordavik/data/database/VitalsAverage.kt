/*
 * Result row for getAverageVitalsSince; its field names match the query aliases.
 */
package com.nordavik.data.database

data class VitalsAverage(
    val avgHunger: Float,
    val avgEnergy: Float,
    val avgClean: Float,
    val avgHappy: Float,
    val avgHealth: Float
)
