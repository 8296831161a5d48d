/*
 * Fills the application's worker-factory and notification-helper fields from two providers when
 * the root component injects the application.
 */
package com.nordavik;

import androidx.hilt.work.HiltWorkerFactory;

import com.nordavik.notifications.NotificationHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NordaVikApplication_MembersInjector implements MembersInjector<NordaVikApplication> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<NotificationHelper> notificationHelperProvider;

  public NordaVikApplication_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<NotificationHelper> notificationHelperProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
    this.notificationHelperProvider = notificationHelperProvider;
  }

  public static MembersInjector<NordaVikApplication> create(
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<NotificationHelper> notificationHelperProvider) {
    // Stores the providers without calling them, so nothing is built until injectMembers runs.
    return new NordaVikApplication_MembersInjector(workerFactoryProvider, notificationHelperProvider);}

  @Override
  public void injectMembers(NordaVikApplication instance) {
    // Each call takes one value from each provider in this fixed order; whether that is a new
    // object or a shared one depends on the binding's scope.
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectNotificationHelper(instance, notificationHelperProvider.get());}

  public static void injectWorkerFactory(NordaVikApplication instance,
      HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;}

  public static void injectNotificationHelper(NordaVikApplication instance,
      NotificationHelper notificationHelper) {
    instance.notificationHelper = notificationHelper;}
}
