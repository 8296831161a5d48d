/*
 * Registers MainViewModel with Hilt's view-model lookup under its fully qualified class name.
 * KeyModule adds that name to the key set, and BindsModule maps the same string to the
 * MainViewModel binding.
 */
package com.nordavik.ui.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class MainViewModel_HiltModules {
  private MainViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Must equal the StringKey on binds below; if the two strings differ, the key set names a
      // view model with no matching map entry.
      return "com.nordavik.ui.viewmodels.MainViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.nordavik.ui.viewmodels.MainViewModel")
    public abstract ViewModel binds(MainViewModel vm);
  }
}
