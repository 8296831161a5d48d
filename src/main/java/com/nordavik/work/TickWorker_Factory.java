/*
 * Builds TickWorker instances by combining the runtime Context and WorkerParameters with an
 * AppDatabase, WorldEngine, PetEngine, NotificationHelper and NotificationSnoozeManager drawn from
 * stored providers. create wraps the five providers in a factory. get resolves each provider at
 * call time and hands all seven values to newInstance, which calls the TickWorker constructor.
 */
package com.nordavik.work;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.nordavik.data.database.AppDatabase;
import com.nordavik.engine.PetEngine;
import com.nordavik.engine.WorldEngine;
import com.nordavik.notifications.NotificationHelper;
import com.nordavik.notifications.NotificationSnoozeManager;

import javax.inject.Provider;

public final class TickWorker_Factory {
  /**
   * Providers are held instead of instances, so each dependency is resolved when get runs rather
   * than when the factory is built.
   */
  private final Provider<AppDatabase> databaseProvider;

  private final Provider<WorldEngine> worldEngineProvider;

  private final Provider<PetEngine> petEngineProvider;

  private final Provider<NotificationHelper> notificationHelperProvider;

  private final Provider<NotificationSnoozeManager> snoozeManagerProvider;

  public TickWorker_Factory(Provider<AppDatabase> databaseProvider,
      Provider<WorldEngine> worldEngineProvider, Provider<PetEngine> petEngineProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<NotificationSnoozeManager> snoozeManagerProvider) {
    this.databaseProvider = databaseProvider;
    this.worldEngineProvider = worldEngineProvider;
    this.petEngineProvider = petEngineProvider;
    this.notificationHelperProvider = notificationHelperProvider;
    this.snoozeManagerProvider = snoozeManagerProvider;
  }

  public TickWorker get(Context context, WorkerParameters workerParams) {
    // Every provider is asked again on each call, once per worker built; the arguments must stay
    // in the order newInstance declares.
    return newInstance(context, workerParams, databaseProvider.get(), worldEngineProvider.get(), petEngineProvider.get(), notificationHelperProvider.get(), snoozeManagerProvider.get());
  }

  public static TickWorker_Factory create(Provider<AppDatabase> databaseProvider,
      Provider<WorldEngine> worldEngineProvider, Provider<PetEngine> petEngineProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<NotificationSnoozeManager> snoozeManagerProvider) {
    return new TickWorker_Factory(databaseProvider, worldEngineProvider, petEngineProvider, notificationHelperProvider, snoozeManagerProvider);
  }

  /**
   * Takes already resolved dependencies, so a TickWorker can be built without any providers.
   */
  public static TickWorker newInstance(Context context, WorkerParameters workerParams,
      AppDatabase database, WorldEngine worldEngine, PetEngine petEngine,
      NotificationHelper notificationHelper, NotificationSnoozeManager snoozeManager) {
    return new TickWorker(context, workerParams, database, worldEngine, petEngine, notificationHelper, snoozeManager);
  }
}
