/*
 * Sets the petEngine, db, snoozeManager and notificationHelper fields of a
 * NotificationActionReceiver that already exists. injectMembers takes one value from each provider
 * and hands it to the matching static setter, in the order pet engine, database, snooze manager,
 * helper. Each static setter can also be called on its own to set a single field.
 */
package com.nordavik.notifications;

import com.nordavik.data.database.AppDatabase;
import com.nordavik.engine.PetEngine;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationActionReceiver_MembersInjector implements MembersInjector<NotificationActionReceiver> {
  private final Provider<PetEngine> petEngineProvider;

  private final Provider<AppDatabase> dbProvider;

  private final Provider<NotificationSnoozeManager> snoozeManagerProvider;

  private final Provider<NotificationHelper> notificationHelperProvider;

  public NotificationActionReceiver_MembersInjector(Provider<PetEngine> petEngineProvider,
      Provider<AppDatabase> dbProvider, Provider<NotificationSnoozeManager> snoozeManagerProvider,
      Provider<NotificationHelper> notificationHelperProvider) {
    this.petEngineProvider = petEngineProvider;
    this.dbProvider = dbProvider;
    this.snoozeManagerProvider = snoozeManagerProvider;
    this.notificationHelperProvider = notificationHelperProvider;
  }

  public static MembersInjector<NotificationActionReceiver> create(
      Provider<PetEngine> petEngineProvider, Provider<AppDatabase> dbProvider,
      Provider<NotificationSnoozeManager> snoozeManagerProvider,
      Provider<NotificationHelper> notificationHelperProvider) {
    return new NotificationActionReceiver_MembersInjector(petEngineProvider, dbProvider, snoozeManagerProvider, notificationHelperProvider);
  }

  @Override
  public void injectMembers(NotificationActionReceiver instance) {
    // Every call asks each provider anew, so injecting the same receiver twice replaces all four
    // fields with whatever the providers return at that moment.
    injectPetEngine(instance, petEngineProvider.get());
    injectDb(instance, dbProvider.get());
    injectSnoozeManager(instance, snoozeManagerProvider.get());
    injectNotificationHelper(instance, notificationHelperProvider.get());
  }

  /**
   * Writes the field directly, so petEngine must not be private in NotificationActionReceiver; a
   * null argument is stored unchanged.
   */
  public static void injectPetEngine(NotificationActionReceiver instance, PetEngine petEngine) {
    instance.petEngine = petEngine;
  }

  public static void injectDb(NotificationActionReceiver instance, AppDatabase db) {
    instance.db = db;
  }

  public static void injectSnoozeManager(NotificationActionReceiver instance,
      NotificationSnoozeManager snoozeManager) {
    // Same direct write as the other setters; nothing checks that snoozeManager was previously
    // unset.
    instance.snoozeManager = snoozeManager;
  }

  public static void injectNotificationHelper(NotificationActionReceiver instance,
      NotificationHelper notificationHelper) {
    instance.notificationHelper = notificationHelper;
  }
}
