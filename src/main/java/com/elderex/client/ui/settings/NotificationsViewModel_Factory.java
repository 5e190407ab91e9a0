/*
 * Builds NotificationsViewModel instances for injection from three providers: notification
 * settings, the monitoring strategy store and the push registration manager. create captures the
 * providers, get resolves each one anew on every call, and newInstance passes the three values to
 * the view model constructor in that fixed order.
 */
package com.elderex.client.ui.settings;

import com.elderex.client.data.repository.NotificationMonitoringStrategyStore;
import com.elderex.client.data.repository.NotificationSettings;
import com.elderex.client.notifications.push.PushRegistrationManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationsViewModel_Factory implements Factory<NotificationsViewModel> {
  private final Provider<NotificationSettings> settingsProvider;

  private final Provider<NotificationMonitoringStrategyStore> strategyStoreProvider;

  private final Provider<PushRegistrationManager> pushProvider;

  private NotificationsViewModel_Factory(Provider<NotificationSettings> settingsProvider,
      Provider<NotificationMonitoringStrategyStore> strategyStoreProvider,
      Provider<PushRegistrationManager> pushProvider) {
    this.settingsProvider = settingsProvider;
    this.strategyStoreProvider = strategyStoreProvider;
    this.pushProvider = pushProvider;
  }

  @Override
  public NotificationsViewModel get() {
    // Providers are resolved left to right, so settings comes before the strategy store and the
    // push manager. If any provider throws, no view model is built and the exception reaches the
    // caller of get.
    return newInstance(settingsProvider.get(), strategyStoreProvider.get(), pushProvider.get());
  }

  public static NotificationsViewModel_Factory create(
      Provider<NotificationSettings> settingsProvider,
      Provider<NotificationMonitoringStrategyStore> strategyStoreProvider,
      Provider<PushRegistrationManager> pushProvider) {
    return new NotificationsViewModel_Factory(settingsProvider, strategyStoreProvider, pushProvider);
  }

  /**
   * Static, so a caller that already holds all three dependencies can construct the view model
   * directly.
   */
  public static NotificationsViewModel newInstance(NotificationSettings settings,
      NotificationMonitoringStrategyStore strategyStore, PushRegistrationManager push) {
    return new NotificationsViewModel(settings, strategyStore, push);
  }
}
