/*
 * Supplies WorldEngine instances from AppModule's provideWorldEngine, which takes no inputs, so
 * this factory holds no state.
 */
package com.nordavik.di;

import com.nordavik.engine.WorldEngine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideWorldEngineFactory implements Factory<WorldEngine> {
  @Override
  public WorldEngine get() {
    return provideWorldEngine();
  }

  public static AppModule_ProvideWorldEngineFactory create() {
    // Always returns the one instance held in InstanceHolder, which the JVM creates on first
    // access to that nested class.
    return InstanceHolder.INSTANCE;
  }

  public static WorldEngine provideWorldEngine() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideWorldEngine());
  }

  private static final class InstanceHolder {
    private static final AppModule_ProvideWorldEngineFactory INSTANCE = new AppModule_ProvideWorldEngineFactory();
  }
}
