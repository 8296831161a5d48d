/*
 * Calls deleteAll on the pet, vitals, event and world DAOs, one after another.
 */
package com.nordavik.ui.viewmodels

import com.nordavik.data.database.AppDatabase

suspend fun clearAllData(db: AppDatabase) {
                db.petDao().deleteAll()
    db.vitalsDao().deleteAll()
    db.eventDao().deleteAll()
    db.worldDao().deleteAll()
}
