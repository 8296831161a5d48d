package com.nordavik.ui.screens

import com.nordavik.license.LicenseManager
import com.nordavik.notifications.NotificationSnoozeManager

/** Hilt entry point to access [LicenseManager] and [NotificationSnoozeManager] from the settings screen. */
@dagger.hilt.EntryPoint
@dagger.hilt.InstallIn(dagger.hilt.components.SingletonComponent::class)
interface SettingsEntryPoint {
    /**
     * Looked up from SingletonComponent, so callers need no injected constructor to reach these.
     */
    fun licenseManager(): LicenseManager
    fun notificationSnoozeManager(): NotificationSnoozeManager
}
