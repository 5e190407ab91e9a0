/*
 * Builds MemorySettingsViewModel instances for dependency injection from a config repository and a
 * profile manager. create captures one provider for each, get asks both providers for a value on
 * every call and passes the two values to newInstance, and newInstance calls the view model
 * constructor. Providers are stored rather than values, so each get sees whatever the providers
 * return at that moment.
 */
package com.elderex.client.ui.settings;

import com.elderex.client.data.repository.ConfigRepository;
import com.elderex.client.data.repository.ProfileManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MemorySettingsViewModel_Factory implements Factory<MemorySettingsViewModel> {
  private final Provider<ConfigRepository> configProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private MemorySettingsViewModel_Factory(Provider<ConfigRepository> configProvider,
      Provider<ProfileManager> profileManagerProvider) {
    this.configProvider = configProvider;
    this.profileManagerProvider = profileManagerProvider;
  }

  @Override
  public MemorySettingsViewModel get() {
    // The config value is fetched before the profile manager, which matches the constructor's
    // argument order.
    return newInstance(configProvider.get(), profileManagerProvider.get());
  }

  public static MemorySettingsViewModel_Factory create(Provider<ConfigRepository> configProvider,
      Provider<ProfileManager> profileManagerProvider) {
    return new MemorySettingsViewModel_Factory(configProvider, profileManagerProvider);
  }

  public static MemorySettingsViewModel newInstance(ConfigRepository config,
      ProfileManager profileManager) {
    return new MemorySettingsViewModel(config, profileManager);
  }
}
