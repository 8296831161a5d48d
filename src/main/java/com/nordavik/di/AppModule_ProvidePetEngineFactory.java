/*
 * Supplies PetEngine instances by delegating to providePetEngine on the AppModule singleton. Each
 * get() call draws a fresh AppDatabase and WorldEngine from the stored providers and passes them,
 * in that order, to the static providePetEngine. That method also lets callers that already hold
 * both dependencies skip the providers.
 */
package com.nordavik.di;

import com.nordavik.data.database.AppDatabase;
import com.nordavik.engine.PetEngine;
import com.nordavik.engine.WorldEngine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvidePetEngineFactory implements Factory<PetEngine> {
  private final Provider<AppDatabase> databaseProvider;

  private final Provider<WorldEngine> worldEngineProvider;

  public AppModule_ProvidePetEngineFactory(Provider<AppDatabase> databaseProvider,
      Provider<WorldEngine> worldEngineProvider) {
    this.databaseProvider = databaseProvider;
    this.worldEngineProvider = worldEngineProvider;
  }

  @Override
  public PetEngine get() {
    return providePetEngine(databaseProvider.get(), worldEngineProvider.get());
  }

  public static AppModule_ProvidePetEngineFactory create(Provider<AppDatabase> databaseProvider,
      Provider<WorldEngine> worldEngineProvider) {
    return new AppModule_ProvidePetEngineFactory(databaseProvider, worldEngineProvider);
  }

  public static PetEngine providePetEngine(AppDatabase database, WorldEngine worldEngine) {
    // checkNotNullFromProvides throws if the module method returns null, so a null PetEngine fails
    // here instead of reaching whatever asked for it.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePetEngine(database, worldEngine));
  }
}
