/*
 * Declares the hook a component uses to inject fields into a NotificationActionReceiver.
 */
package com.nordavik.notifications;

public interface NotificationActionReceiver_GeneratedInjector {
  void injectNotificationActionReceiver(NotificationActionReceiver notificationActionReceiver);
}
