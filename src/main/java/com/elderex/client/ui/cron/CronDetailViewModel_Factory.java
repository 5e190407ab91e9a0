/*
 * Builds CronDetailViewModel instances for Dagger. create wraps a ToolsRepository provider and a
 * ProfileManager provider, and get pulls one value from each and hands both to newInstance, which
 * calls the constructor.
 */
package com.elderex.client.ui.cron;

import com.elderex.client.data.repository.ProfileManager;
import com.elderex.client.data.repository.ToolsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CronDetailViewModel_Factory implements Factory<CronDetailViewModel> {
  private final Provider<ToolsRepository> toolsProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  /**
   * The constructor is private, so create is the only way to obtain this factory.
   */
  private CronDetailViewModel_Factory(Provider<ToolsRepository> toolsProvider,
      Provider<ProfileManager> profileManagerProvider) {
    this.toolsProvider = toolsProvider;
    this.profileManagerProvider = profileManagerProvider;
  }

  @Override
  public CronDetailViewModel get() {
    // Both providers are queried again on every call, so each get returns a fresh view model.
    // Whether the dependencies inside it are shared depends on how those providers are bound.
    return newInstance(toolsProvider.get(), profileManagerProvider.get());
  }

  public static CronDetailViewModel_Factory create(Provider<ToolsRepository> toolsProvider,
      Provider<ProfileManager> profileManagerProvider) {
    return new CronDetailViewModel_Factory(toolsProvider, profileManagerProvider);
  }

  public static CronDetailViewModel newInstance(ToolsRepository tools,
      ProfileManager profileManager) {
    return new CronDetailViewModel(tools, profileManager);
  }
}
