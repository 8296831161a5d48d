/*
 * Time series of vitals snapshots. Each insert appends a row; the latest row is read once or
 * observed as a Flow, and per-pet averages cover a time window.
 */
package com.nordavik.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.nordavik.data.models.VitalsEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface VitalsDao {
    
    @Insert
    suspend fun insertVitals(vitals: VitalsEntity)
    
    /**
     * No petId filter, so this returns the newest row across all pets.
     */
    @Query("SELECT * FROM vitals_history ORDER BY timestamp DESC LIMIT 1")
    suspend fun getLatestVitals(): VitalsEntity?
    
    @Query("SELECT * FROM vitals_history ORDER BY timestamp DESC LIMIT 1")
    fun getVitalsFlow(): Flow<VitalsEntity?>
    
    @Query("""
        SELECT 
            AVG(hunger) as avgHunger,
            AVG(energy) as avgEnergy,
            AVG(clean) as avgClean,
            AVG(happy) as avgHappy,
            AVG(health) as avgHealth
        FROM vitals_history
        WHERE petId = :petId AND timestamp >= :since
    """)
    /**
     * There is no GROUP BY, so one row averages every matching snapshot at or after since.
     */
    suspend fun getAverageVitalsSince(petId: Long, since: Long): VitalsAverage?
    
    @Query("DELETE FROM vitals_history")
    suspend fun deleteAll()
}
