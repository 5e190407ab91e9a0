/*
 * Builds UsageViewModel instances for Dagger from four dependency providers. create only stores
 * the providers and does not resolve them. Each get call asks every provider for a value, in the
 * constructor's argument order, and passes the results to newInstance, which calls the constructor
 * directly. Whether get receives new dependency objects or shared ones depends on how each
 * provider is bound.
 */
package com.elderex.client.ui.usage;

import com.elderex.client.data.repository.AnalyticsRepository;
import com.elderex.client.data.repository.ConfigRepository;
import com.elderex.client.data.repository.ProfileManager;
import com.elderex.client.data.repository.SettingsStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UsageViewModel_Factory implements Factory<UsageViewModel> {
  private final Provider<AnalyticsRepository> analyticsProvider;

  private final Provider<ConfigRepository> configRepoProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<SettingsStore> settingsProvider;

  /**
   * Private, so instances can only be made through create.
   */
  private UsageViewModel_Factory(Provider<AnalyticsRepository> analyticsProvider,
      Provider<ConfigRepository> configRepoProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<SettingsStore> settingsProvider) {
    this.analyticsProvider = analyticsProvider;
    this.configRepoProvider = configRepoProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public UsageViewModel get() {
    // The providers are resolved here, at call time, so a dependency that is not yet available
    // when the factory is built is only needed once get runs.
    return newInstance(analyticsProvider.get(), configRepoProvider.get(), profileManagerProvider.get(), settingsProvider.get());
  }

  public static UsageViewModel_Factory create(Provider<AnalyticsRepository> analyticsProvider,
      Provider<ConfigRepository> configRepoProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<SettingsStore> settingsProvider) {
    return new UsageViewModel_Factory(analyticsProvider, configRepoProvider, profileManagerProvider, settingsProvider);
  }

  public static UsageViewModel newInstance(AnalyticsRepository analytics,
      ConfigRepository configRepo, ProfileManager profileManager, SettingsStore settings) {
    return new UsageViewModel(analytics, configRepo, profileManager, settings);
  }
}
