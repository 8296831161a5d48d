/*
 * Hilt module in the singleton component, so the app shares one database, one world engine and one
 * pet engine.
 */
package com.nordavik.di

import android.content.Context
import com.nordavik.data.database.AppDatabase
import com.nordavik.engine.PetEngine
import com.nordavik.engine.WorldEngine
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Dependency Injection module for app-wide singletons
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {
	
	@Provides
	@Singleton
	fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase {
		return AppDatabase.getInstance(context)
	}
	
	@Provides
	@Singleton
	fun provideWorldEngine(): WorldEngine {
		return WorldEngine()
	}
	
	/**
	 * Hilt fills both parameters from the providers above, so the pet engine shares the same
	 * database and world engine instances as every other injection site.
	 */
	@Provides
	@Singleton
	fun providePetEngine(
		database: AppDatabase,
		worldEngine: WorldEngine
	): PetEngine {
		return PetEngine(database, worldEngine)
	}
}
