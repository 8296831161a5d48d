/*
 * Fills the worldEngine, petEngine, weatherService and db fields of a SharedDisplayService that
 * was constructed elsewhere. injectMembers pulls one value from each of the four providers and
 * assigns it through the matching static setter. The static setters write the fields directly, so
 * those fields must be reachable from this package and not private.
 */
package com.nordavik.glyph;

import com.nordavik.data.database.AppDatabase;
import com.nordavik.engine.PetEngine;
import com.nordavik.engine.WorldEngine;
import com.nordavik.weather.WeatherService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SharedDisplayService_MembersInjector implements MembersInjector<SharedDisplayService> {
  private final Provider<WorldEngine> worldEngineProvider;

  private final Provider<PetEngine> petEngineProvider;

  private final Provider<WeatherService> weatherServiceProvider;

  private final Provider<AppDatabase> dbProvider;

  public SharedDisplayService_MembersInjector(Provider<WorldEngine> worldEngineProvider,
      Provider<PetEngine> petEngineProvider, Provider<WeatherService> weatherServiceProvider,
      Provider<AppDatabase> dbProvider) {
    this.worldEngineProvider = worldEngineProvider;
    this.petEngineProvider = petEngineProvider;
    this.weatherServiceProvider = weatherServiceProvider;
    this.dbProvider = dbProvider;
  }

  public static MembersInjector<SharedDisplayService> create(
      Provider<WorldEngine> worldEngineProvider, Provider<PetEngine> petEngineProvider,
      Provider<WeatherService> weatherServiceProvider, Provider<AppDatabase> dbProvider) {
    return new SharedDisplayService_MembersInjector(worldEngineProvider, petEngineProvider, weatherServiceProvider, dbProvider);
  }

  @Override
  public void injectMembers(SharedDisplayService instance) {
    // Providers are called in this order, so any work done while building WorldEngine happens
    // before PetEngine is requested; a null from any provider is stored as-is.
    injectWorldEngine(instance, worldEngineProvider.get());
    injectPetEngine(instance, petEngineProvider.get());
    injectWeatherService(instance, weatherServiceProvider.get());
    injectDb(instance, dbProvider.get());
  }

  /**
   * Plain field assignment with no check, so a null argument overwrites any earlier value and
   * calling it again replaces the old engine.
   */
  public static void injectWorldEngine(SharedDisplayService instance, WorldEngine worldEngine) {
    instance.worldEngine = worldEngine;
  }

  public static void injectPetEngine(SharedDisplayService instance, PetEngine petEngine) {
    instance.petEngine = petEngine;
  }

  public static void injectWeatherService(SharedDisplayService instance,
      WeatherService weatherService) {
    instance.weatherService = weatherService;
  }

  /**
   * Can be called alone to set only the database field, leaving the other three untouched.
   */
  public static void injectDb(SharedDisplayService instance, AppDatabase db) {
    instance.db = db;
  }
}
