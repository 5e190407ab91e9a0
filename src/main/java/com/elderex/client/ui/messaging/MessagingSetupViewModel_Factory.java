/*
 * Builds MessagingSetupViewModel instances for Dagger. The static create method stores a
 * ToolsRepository provider and a ProfileManager provider. Each later get call asks both providers
 * for a value and passes the two values to newInstance, which runs the view model's constructor.
 */
package com.elderex.client.ui.messaging;

import com.elderex.client.data.repository.ProfileManager;
import com.elderex.client.data.repository.ToolsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MessagingSetupViewModel_Factory implements Factory<MessagingSetupViewModel> {
  private final Provider<ToolsRepository> toolsProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private MessagingSetupViewModel_Factory(Provider<ToolsRepository> toolsProvider,
      Provider<ProfileManager> profileManagerProvider) {
    this.toolsProvider = toolsProvider;
    this.profileManagerProvider = profileManagerProvider;
  }

  @Override
  public MessagingSetupViewModel get() {
    // Both providers are read on every call rather than once in the constructor, so dependencies
    // are looked up only when a view model is requested.
    return newInstance(toolsProvider.get(), profileManagerProvider.get());
  }

  public static MessagingSetupViewModel_Factory create(Provider<ToolsRepository> toolsProvider,
      Provider<ProfileManager> profileManagerProvider) {
    return new MessagingSetupViewModel_Factory(toolsProvider, profileManagerProvider);
  }

  /**
   * Static, so code that already holds both dependencies can build the view model without a
   * factory instance.
   */
  public static MessagingSetupViewModel newInstance(ToolsRepository tools,
      ProfileManager profileManager) {
    return new MessagingSetupViewModel(tools, profileManager);
  }
}
