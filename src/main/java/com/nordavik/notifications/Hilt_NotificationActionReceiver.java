package com.nordavik.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base of NotificationActionReceiver, in the place of the one Hilt's Gradle plugin would add: the
 * receiver is injected from the application's component when the first broadcast arrives.
 */
public abstract class Hilt_NotificationActionReceiver extends BroadcastReceiver {
  private volatile boolean injected = false;

  private final Object injectedLock = new Object();

  @CallSuper
  @Override
  public void onReceive(Context context, Intent intent) {
    inject(context);
  }

  protected void inject(Context context) {
    if (!injected) {
      synchronized (injectedLock) {
        if (!injected) {
          ((NotificationActionReceiver_GeneratedInjector) BroadcastReceiverComponentManager.generatedComponent(context))
              .injectNotificationActionReceiver(UnsafeCasts.<NotificationActionReceiver>unsafeCast(this));
          injected = true;
        }
      }
    }
  }
}
