package com.nordavik.data.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Core pet identity data model
 */
@Entity(tableName = "pet")
data class Pet(
    @PrimaryKey
    val id: Long = 1,
    val name: String = "Noki",
    val species: String = "default",
    val generation: Int = 1,
    val stage: PetStage = PetStage.EGG,
    val birthAt: Long = System.currentTimeMillis(),
    val seed: Long = System.currentTimeMillis(),

    // Position and behavior state
    @ColumnInfo(name = "posX")
    val x: Int = 128,
    @ColumnInfo(name = "posY")
    val y: Int = 128,
    val facing: Int = 0,
    @ColumnInfo(name = "isSleeping")
    val sleeping: Boolean = false,
    val working: Boolean = false,

    // Work session state
    val workStartTime: Long = 0, // When work started (timestamp)
    val workDurationMinutes: Int = 25, // Work session length (default: 25 min)

    // Neglect tracking
    val neglectScore: Int = 0,

    // Active hours
    val activeHoursStart: Int = 8, // 8 AM
    val activeHoursEnd: Int = 22,   // 10 PM

    // Poop scheduling
    val nextPoopAt: Long = System.currentTimeMillis() + (3 * 60 * 60 * 1000), // 3 hours

    // Metadata
    val lastSavedAt: Long = System.currentTimeMillis(),

    // Overfeeding tracking
    val consecutiveFeedCount: Int = 0
) {
    /**
     * Get elapsed minutes in current work session
     */
    fun getWorkMinutesElapsed(): Int {
        // A stopped session or an unset start time (the default 0) counts as zero minutes elapsed.
        if (!working || workStartTime <= 0L) return 0
        val elapsed = System.currentTimeMillis() - workStartTime
        // Counts whole minutes only, rounded down, so 119,999 ms elapsed gives 1.
        return (elapsed / 60000).toInt()
    }

    /**
     * Get remaining minutes in work session
     */
    fun getWorkMinutesRemaining(): Int {
        val elapsed = getWorkMinutesElapsed()
        // Clamped so an overrun reads 0. A 25-minute session at 30 minutes elapsed gives 0, not
        // -5.
        return (workDurationMinutes - elapsed).coerceAtLeast(0)
    }

    /**
     * Check if work session is complete
     */
    fun getWorkSessionCompleted(): Boolean {
        // Completes at exactly the session length, and a stopped pet never reports completion.
        return working && getWorkMinutesElapsed() >= workDurationMinutes
    }
}

/**
 * Convert VitalsEntity to Vitals domain model
 */
fun VitalsEntity.toVitals(): Vitals {
    return Vitals(
        hunger = this.hunger,
        energy = this.energy,
        cleanliness = this.cleanliness,
        happiness = this.happiness,
        health = this.health
    )
}

/**
 * Convert Vitals domain model to VitalsEntity
 */
fun Vitals.toEntity(petId: Long = 1): VitalsEntity {
    // petId defaults to 1, the same as Pet's default id.
    return VitalsEntity(
        petId = petId,
        hunger = this.hunger,
        energy = this.energy,
        cleanliness = this.cleanliness,
        happiness = this.happiness,
        health = this.health
    )
}
