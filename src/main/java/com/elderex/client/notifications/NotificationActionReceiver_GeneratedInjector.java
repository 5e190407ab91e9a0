/*
 * Declares the single method that sets injected fields on a NotificationActionReceiver.
 */
package com.elderex.client.notifications;

public interface NotificationActionReceiver_GeneratedInjector {
  void injectNotificationActionReceiver(NotificationActionReceiver notificationActionReceiver);
}
