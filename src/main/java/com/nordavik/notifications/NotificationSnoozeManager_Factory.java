/*
 * Builds NotificationSnoozeManager from an Android Context. get() draws the Context from the
 * provider and constructs a new manager each time, while newInstance builds one from a Context
 * passed in directly.
 */
package com.nordavik.notifications;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationSnoozeManager_Factory implements Factory<NotificationSnoozeManager> {
  private final Provider<Context> contextProvider;

  public NotificationSnoozeManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationSnoozeManager get() {
    return newInstance(contextProvider.get());
  }

  public static NotificationSnoozeManager_Factory create(Provider<Context> contextProvider) {
    return new NotificationSnoozeManager_Factory(contextProvider);
  }

  public static NotificationSnoozeManager newInstance(Context context) {
    return new NotificationSnoozeManager(context);
  }
}
