/*
 * Sets the licenseManager field of a MainActivity after the activity exists, pulling the value
 * from the stored provider each time injectMembers runs.
 */
package com.nordavik.ui;

import com.nordavik.license.LicenseManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<LicenseManager> licenseManagerProvider;

  public MainActivity_MembersInjector(Provider<LicenseManager> licenseManagerProvider) {
    this.licenseManagerProvider = licenseManagerProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<LicenseManager> licenseManagerProvider) {
    return new MainActivity_MembersInjector(licenseManagerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectLicenseManager(instance, licenseManagerProvider.get());
  }

  public static void injectLicenseManager(MainActivity instance, LicenseManager licenseManager) {
    // Direct field write, so licenseManager must be non-private in MainActivity; injecting twice
    // replaces the earlier LicenseManager with the provider's current one.
    instance.licenseManager = licenseManager;
  }
}
