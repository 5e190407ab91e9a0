/*
 * Builds ToolsViewModel instances: create wraps a tools repository provider and a profile manager
 * provider, and each get call resolves both and passes them to newInstance, which calls the
 * constructor with tools first and profile manager second.
 */
package com.elderex.client.ui.tools;

import com.elderex.client.data.repository.ProfileManager;
import com.elderex.client.data.repository.ToolsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ToolsViewModel_Factory implements Factory<ToolsViewModel> {
  private final Provider<ToolsRepository> toolsProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private ToolsViewModel_Factory(Provider<ToolsRepository> toolsProvider,
      Provider<ProfileManager> profileManagerProvider) {
    this.toolsProvider = toolsProvider;
    this.profileManagerProvider = profileManagerProvider;
  }

  @Override
  public ToolsViewModel get() {
    // Both providers are read on every call, so each view model gets whatever instances the
    // providers hand out at that moment.
    return newInstance(toolsProvider.get(), profileManagerProvider.get());
  }

  public static ToolsViewModel_Factory create(Provider<ToolsRepository> toolsProvider,
      Provider<ProfileManager> profileManagerProvider) {
    return new ToolsViewModel_Factory(toolsProvider, profileManagerProvider);
  }

  public static ToolsViewModel newInstance(ToolsRepository tools, ProfileManager profileManager) {
    return new ToolsViewModel(tools, profileManager);
  }
}
