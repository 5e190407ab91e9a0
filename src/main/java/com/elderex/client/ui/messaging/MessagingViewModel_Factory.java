/*
 * Builds MessagingViewModel instances for Dagger. The static create method keeps a ToolsRepository
 * provider and a ProfileManager provider. Each get call reads both providers and hands the two
 * values to newInstance, which calls the view model's constructor.
 */
package com.elderex.client.ui.messaging;

import com.elderex.client.data.repository.ProfileManager;
import com.elderex.client.data.repository.ToolsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MessagingViewModel_Factory implements Factory<MessagingViewModel> {
  private final Provider<ToolsRepository> toolsProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private MessagingViewModel_Factory(Provider<ToolsRepository> toolsProvider,
      Provider<ProfileManager> profileManagerProvider) {
    this.toolsProvider = toolsProvider;
    this.profileManagerProvider = profileManagerProvider;
  }

  @Override
  public MessagingViewModel get() {
    // Providers are resolved on each call, not at factory construction, so lookups wait until a
    // view model is actually requested.
    return newInstance(toolsProvider.get(), profileManagerProvider.get());
  }

  public static MessagingViewModel_Factory create(Provider<ToolsRepository> toolsProvider,
      Provider<ProfileManager> profileManagerProvider) {
    return new MessagingViewModel_Factory(toolsProvider, profileManagerProvider);
  }

  /**
   * Static, so callers holding both dependencies can build the view model without a factory
   * instance.
   */
  public static MessagingViewModel newInstance(ToolsRepository tools,
      ProfileManager profileManager) {
    return new MessagingViewModel(tools, profileManager);
  }
}
