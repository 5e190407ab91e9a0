/*
 * Makes CronViewModel instances for Dagger. The two stored providers are resolved in get, and the
 * ToolsRepository and ProfileManager they yield are passed through newInstance to the constructor.
 */
package com.elderex.client.ui.cron;

import com.elderex.client.data.repository.ProfileManager;
import com.elderex.client.data.repository.ToolsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CronViewModel_Factory implements Factory<CronViewModel> {
  private final Provider<ToolsRepository> toolsProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private CronViewModel_Factory(Provider<ToolsRepository> toolsProvider,
      Provider<ProfileManager> profileManagerProvider) {
    this.toolsProvider = toolsProvider;
    this.profileManagerProvider = profileManagerProvider;
  }

  @Override
  public CronViewModel get() {
    // A new CronViewModel results from every call, because nothing is cached in this factory.
    return newInstance(toolsProvider.get(), profileManagerProvider.get());
  }

  public static CronViewModel_Factory create(Provider<ToolsRepository> toolsProvider,
      Provider<ProfileManager> profileManagerProvider) {
    return new CronViewModel_Factory(toolsProvider, profileManagerProvider);
  }

  /**
   * Callable without providers when the repository and manager are already at hand.
   */
  public static CronViewModel newInstance(ToolsRepository tools, ProfileManager profileManager) {
    return new CronViewModel(tools, profileManager);
  }
}
