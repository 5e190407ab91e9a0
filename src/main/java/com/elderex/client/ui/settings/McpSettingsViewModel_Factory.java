/*
 * Builds McpSettingsViewModel from a ConfigRepository and a ProfileManager. create() keeps the two
 * providers. Each get() asks both for a value, config first, and constructs a fresh view model
 * through newInstance().
 */
package com.elderex.client.ui.settings;

import com.elderex.client.data.repository.ConfigRepository;
import com.elderex.client.data.repository.ProfileManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class McpSettingsViewModel_Factory implements Factory<McpSettingsViewModel> {
  private final Provider<ConfigRepository> configProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  /**
   * Private, so factories come only from create(). The providers are stored unchecked, so a null
   * one surfaces as a NullPointerException in get().
   */
  private McpSettingsViewModel_Factory(Provider<ConfigRepository> configProvider,
      Provider<ProfileManager> profileManagerProvider) {
    this.configProvider = configProvider;
    this.profileManagerProvider = profileManagerProvider;
  }

  @Override
  public McpSettingsViewModel get() {
    return newInstance(configProvider.get(), profileManagerProvider.get());
  }

  public static McpSettingsViewModel_Factory create(Provider<ConfigRepository> configProvider,
      Provider<ProfileManager> profileManagerProvider) {
    return new McpSettingsViewModel_Factory(configProvider, profileManagerProvider);
  }

  public static McpSettingsViewModel newInstance(ConfigRepository config,
      ProfileManager profileManager) {
    return new McpSettingsViewModel(config, profileManager);
  }
}
