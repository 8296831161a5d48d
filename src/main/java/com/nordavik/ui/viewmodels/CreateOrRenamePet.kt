/*
 * Names the pet: an existing pet is renamed in place, otherwise a new egg-stage pet with id 1 is
 * saved along with default vitals.
 */
package com.nordavik.ui.viewmodels

import com.nordavik.data.database.AppDatabase
import com.nordavik.data.models.Pet
import com.nordavik.data.models.PetStage
import com.nordavik.data.models.Vitals
import com.nordavik.data.models.toEntity

suspend fun createOrRenamePet(db: AppDatabase, name: String) {
                val existing = db.petDao().getPet()
    if (existing != null) {
        // Renaming an existing pet keeps its vitals untouched
        db.petDao().upsertPet(existing.copy(name = name))
    } else {
        db.petDao().upsertPet(Pet(
            id = 1L,
            name = name,
            stage = PetStage.EGG,
            birthAt = System.currentTimeMillis(),
            lastSavedAt = System.currentTimeMillis()
        ))
        // The vitals use petId 1 to match the new pet's fixed id.
        db.vitalsDao().insertVitals(Vitals().toEntity(petId = 1))
    }
}
