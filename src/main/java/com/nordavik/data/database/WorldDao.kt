/*
 * World storage: one world row at id 1 plus a flat entity table. Entities are upserted, deleted
 * singly, listed, or filtered and cleared by EntityType.
 */
package com.nordavik.data.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.nordavik.data.models.EntityType
import com.nordavik.data.models.World
import com.nordavik.data.models.WorldEntity

@Dao
interface WorldDao {
    
    @Query("SELECT * FROM worlds WHERE id = 1")
    suspend fun getWorld(): World?
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertWorld(world: World)
    
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertEntity(entity: WorldEntity)
    
    /**
     * Room deletes the row whose primary key equals this entity's key; its other fields are
     * ignored.
     */
    @Delete
    suspend fun deleteEntity(entity: WorldEntity)
    
    @Query("SELECT * FROM world_entities")
    suspend fun getAllEntities(): List<WorldEntity>
    
    @Query("SELECT * FROM world_entities WHERE entityType = :type")
    suspend fun getEntitiesByType(type: EntityType): List<WorldEntity>
    
    @Query("DELETE FROM world_entities WHERE entityType = :type")
    suspend fun deleteEntitiesByType(type: EntityType)
    
    /**
     * Clears only the worlds table; world_entities rows remain.
     */
    @Query("DELETE FROM worlds")
    suspend fun deleteAll()
}
