package com.nordavik;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base of NordaVikApplication, in the place of the one Hilt's Gradle plugin would add: it builds the
 * app's component (SingletonC, written by Dagger from NordaVikApplication_HiltComponents) and injects
 * the application before its onCreate runs.
 */
public abstract class Hilt_NordaVikApplication extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(
      () -> DaggerNordaVikApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_NordaVikApplication.this))
          .build());

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((NordaVikApplication_GeneratedInjector) generatedComponent())
          .injectNordaVikApplication(UnsafeCasts.<NordaVikApplication>unsafeCast(this));
    }
  }
}
