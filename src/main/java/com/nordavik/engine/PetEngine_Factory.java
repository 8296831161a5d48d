/*
 * Builds PetEngine by calling its constructor directly with an AppDatabase and a WorldEngine. Each
 * get() call draws both from their providers. newInstance constructs one from dependencies the
 * caller already holds.
 */
package com.nordavik.engine;

import com.nordavik.data.database.AppDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PetEngine_Factory implements Factory<PetEngine> {
  private final Provider<AppDatabase> dbProvider;

  private final Provider<WorldEngine> worldEngineProvider;

  public PetEngine_Factory(Provider<AppDatabase> dbProvider,
      Provider<WorldEngine> worldEngineProvider) {
    this.dbProvider = dbProvider;
    this.worldEngineProvider = worldEngineProvider;
  }

  @Override
  public PetEngine get() {
    // Both providers are asked again on every call; whether the same instances come back depends
    // on how those providers are scoped.
    return newInstance(dbProvider.get(), worldEngineProvider.get());
  }

  public static PetEngine_Factory create(Provider<AppDatabase> dbProvider,
      Provider<WorldEngine> worldEngineProvider) {
    return new PetEngine_Factory(dbProvider, worldEngineProvider);
  }

  public static PetEngine newInstance(AppDatabase db, WorldEngine worldEngine) {
    return new PetEngine(db, worldEngine);
  }
}
