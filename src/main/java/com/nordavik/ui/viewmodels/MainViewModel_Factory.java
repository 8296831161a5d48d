/*
 * Builds MainViewModel instances from an Application, a PetEngine, a WorldEngine and a
 * WeatherService, each held behind its own provider. get() resolves all four providers in that
 * order and hands them to newInstance, which calls the MainViewModel constructor with the same
 * argument order. create wraps the four providers in a new factory.
 */
package com.nordavik.ui.viewmodels;

import android.app.Application;

import com.nordavik.engine.PetEngine;
import com.nordavik.engine.WorldEngine;
import com.nordavik.weather.WeatherService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<PetEngine> petEngineProvider;

  private final Provider<WorldEngine> worldEngineProvider;

  private final Provider<WeatherService> weatherServiceProvider;

  public MainViewModel_Factory(Provider<Application> applicationProvider,
      Provider<PetEngine> petEngineProvider, Provider<WorldEngine> worldEngineProvider,
      Provider<WeatherService> weatherServiceProvider) {
    this.applicationProvider = applicationProvider;
    this.petEngineProvider = petEngineProvider;
    this.worldEngineProvider = worldEngineProvider;
    this.weatherServiceProvider = weatherServiceProvider;
  }

  @Override
  public MainViewModel get() {
    // Providers are resolved on every call and nothing is cached here, so each get() constructs a
    // new MainViewModel.
    return newInstance(applicationProvider.get(), petEngineProvider.get(), worldEngineProvider.get(), weatherServiceProvider.get());
  }

  public static MainViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<PetEngine> petEngineProvider, Provider<WorldEngine> worldEngineProvider,
      Provider<WeatherService> weatherServiceProvider) {
    return new MainViewModel_Factory(applicationProvider, petEngineProvider, worldEngineProvider, weatherServiceProvider);
  }

  public static MainViewModel newInstance(Application application, PetEngine petEngine,
      WorldEngine worldEngine, WeatherService weatherService) {
    // Argument order must match MainViewModel's constructor: application, pet engine, world
    // engine, weather service.
    return new MainViewModel(application, petEngine, worldEngine, weatherService);
  }
}
