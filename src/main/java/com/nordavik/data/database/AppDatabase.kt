/*
 * Room database over pets, vitals history, worlds, world entities and events, with Converters
 * handling non-primitive columns. Callers obtain it through getInstance and reach each table
 * through the four DAO accessors.
 */
package com.nordavik.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.nordavik.data.models.GameEvent
import com.nordavik.data.models.Pet
import com.nordavik.data.models.VitalsEntity
import com.nordavik.data.models.World
import com.nordavik.data.models.WorldEntity

@Database(
    entities = [Pet::class, VitalsEntity::class, World::class, WorldEntity::class, GameEvent::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun petDao(): PetDao
    abstract fun vitalsDao(): VitalsDao
    abstract fun worldDao(): WorldDao
    abstract fun eventDao(): EventDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Reads the volatile INSTANCE without locking. When it is null, it builds the database
         * under the companion lock from the application context and stores it.
         */
        fun getInstance(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Destructive fallback is on, so a version change with no migration drops and
                // recreates every table.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "nordavik.db"
                )
                .fallbackToDestructiveMigration()
                .build()
                
                INSTANCE = instance
                instance
            }
        }
    }
}
