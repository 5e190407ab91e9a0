/*
 * Builds NotificationOnboardingViewModel instances for injection. create stores a
 * NotificationSettings provider, each get asks that provider for a fresh value, and newInstance
 * passes the value to the view model constructor.
 */
package com.elderex.client.ui.settings;

import com.elderex.client.data.repository.NotificationSettings;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationOnboardingViewModel_Factory implements Factory<NotificationOnboardingViewModel> {
  private final Provider<NotificationSettings> settingsProvider;

  private NotificationOnboardingViewModel_Factory(
      Provider<NotificationSettings> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  @Override
  public NotificationOnboardingViewModel get() {
    return newInstance(settingsProvider.get());
  }

  public static NotificationOnboardingViewModel_Factory create(
      Provider<NotificationSettings> settingsProvider) {
    return new NotificationOnboardingViewModel_Factory(settingsProvider);
  }

  /**
   * Static, so code that already holds a settings value can build the view model without going
   * through a provider.
   */
  public static NotificationOnboardingViewModel newInstance(NotificationSettings settings) {
    return new NotificationOnboardingViewModel(settings);
  }
}
