/*
 * Constructs CronEditViewModel for Dagger from a ToolsRepository provider and a ProfileManager
 * provider. create captures the providers, get resolves them, and newInstance passes the results
 * to the constructor.
 */
package com.elderex.client.ui.cron;

import com.elderex.client.data.repository.ProfileManager;
import com.elderex.client.data.repository.ToolsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CronEditViewModel_Factory implements Factory<CronEditViewModel> {
  private final Provider<ToolsRepository> toolsProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private CronEditViewModel_Factory(Provider<ToolsRepository> toolsProvider,
      Provider<ProfileManager> profileManagerProvider) {
    this.toolsProvider = toolsProvider;
    this.profileManagerProvider = profileManagerProvider;
  }

  @Override
  public CronEditViewModel get() {
    // Each call resolves the providers again and returns a new CronEditViewModel. It never reuses
    // an earlier instance.
    return newInstance(toolsProvider.get(), profileManagerProvider.get());
  }

  public static CronEditViewModel_Factory create(Provider<ToolsRepository> toolsProvider,
      Provider<ProfileManager> profileManagerProvider) {
    return new CronEditViewModel_Factory(toolsProvider, profileManagerProvider);
  }

  /**
   * Static, so the view model can be built directly from ready values without going through any
   * provider.
   */
  public static CronEditViewModel newInstance(ToolsRepository tools, ProfileManager profileManager) {
    return new CronEditViewModel(tools, profileManager);
  }
}
