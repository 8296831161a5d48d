/*
 * Room type converters that store PetStage, EventType and EntityType columns as their constant
 * names and read them back with valueOf.
 */
package com.nordavik.data.database

import androidx.room.TypeConverter
import com.nordavik.data.models.EntityType
import com.nordavik.data.models.EventType
import com.nordavik.data.models.PetStage

/**
 * Stores the enums of the entities by name.
 */
class Converters {
    @TypeConverter
    fun fromPetStage(stage: PetStage): String = stage.name

    /**
     * A stored name that matches no constant makes valueOf throw IllegalArgumentException.
     */
    @TypeConverter
    fun toPetStage(name: String): PetStage = PetStage.valueOf(name)

    @TypeConverter
    fun fromEventType(type: EventType): String = type.name

    @TypeConverter
    fun toEventType(name: String): EventType = EventType.valueOf(name)

    @TypeConverter
    fun fromEntityType(type: EntityType): String = type.name

    @TypeConverter
    fun toEntityType(name: String): EntityType = EntityType.valueOf(name)
}
