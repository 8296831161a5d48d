/*
 * Creates a LicenseManager from an Android Context; get() builds a new LicenseManager from the
 * provider's Context on every call, and newInstance does the same from a Context the caller
 * already holds.
 */
package com.nordavik.license;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LicenseManager_Factory implements Factory<LicenseManager> {
  private final Provider<Context> contextProvider;

  public LicenseManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LicenseManager get() {
    return newInstance(contextProvider.get());
  }

  public static LicenseManager_Factory create(Provider<Context> contextProvider) {
    return new LicenseManager_Factory(contextProvider);
  }

  public static LicenseManager newInstance(Context context) {
    return new LicenseManager(context);
  }
}
