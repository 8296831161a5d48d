/*
 * Per-pet event log. Events are appended, then read back either newest first up to a cap or oldest
 * first from a timestamp.
 */
package com.nordavik.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.nordavik.data.models.GameEvent

@Dao
interface EventDao {
    
    @Insert
    suspend fun insertEvent(event: GameEvent)
    
    /**
     * Newest first, so element 0 is the latest event.
     */
    @Query("SELECT * FROM events WHERE petId = :petId ORDER BY timestamp DESC LIMIT :limit")
    suspend fun getRecentEvents(petId: Long, limit: Int = 50): List<GameEvent>
    
    @Query("SELECT * FROM events WHERE petId = :petId AND timestamp >= :since ORDER BY timestamp ASC")
    suspend fun getEventsSince(petId: Long, since: Long): List<GameEvent>
    
    @Query("DELETE FROM events")
    suspend fun deleteAll()
}
