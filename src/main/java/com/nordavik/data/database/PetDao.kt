/*
 * Single-pet store. Every read and update targets the row with id 1, so upsertPet only lines up
 * with them when the Pet carries id 1.
 */
package com.nordavik.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.nordavik.data.models.Pet
import kotlinx.coroutines.flow.Flow

@Dao
interface PetDao {
    
    @Query("SELECT * FROM pet WHERE id = 1")
    suspend fun getPet(): Pet?
    
    @Query("SELECT * FROM pet WHERE id = 1")
    fun getPetFlow(): Flow<Pet?>
    
    /**
     * REPLACE removes any row with the same key before inserting, so one call both creates and
     * overwrites.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertPet(pet: Pet)
    
    @Query("UPDATE pet SET posX = :x, posY = :y WHERE id = 1")
    suspend fun updatePosition(x: Int, y: Int)
    
    @Query("UPDATE pet SET isSleeping = :sleeping WHERE id = 1")
    suspend fun updateSleeping(sleeping: Boolean)
    
    @Query("DELETE FROM pet")
    suspend fun deleteAll()
}
