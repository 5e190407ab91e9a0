/*
 * Declares the single method that sets injected fields on a NotificationTileService.
 */
package com.elderex.client.notifications;

public interface NotificationTileService_GeneratedInjector {
  void injectNotificationTileService(NotificationTileService notificationTileService);
}
