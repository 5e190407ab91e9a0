/*
 * Builds MissionControlViewModel instances from three providers. create() captures the
 * SessionRepository, ToolsRepository and ProfileManager providers once. Each get() resolves all
 * three and hands them to newInstance, which calls the constructor with sessions, tools and
 * profile manager in that fixed order.
 */
package com.elderex.client.ui.activity;

import com.elderex.client.data.repository.ProfileManager;
import com.elderex.client.data.repository.SessionRepository;
import com.elderex.client.data.repository.ToolsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MissionControlViewModel_Factory implements Factory<MissionControlViewModel> {
  private final Provider<SessionRepository> sessionsProvider;

  private final Provider<ToolsRepository> toolsProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private MissionControlViewModel_Factory(Provider<SessionRepository> sessionsProvider,
      Provider<ToolsRepository> toolsProvider, Provider<ProfileManager> profileManagerProvider) {
    this.sessionsProvider = sessionsProvider;
    this.toolsProvider = toolsProvider;
    this.profileManagerProvider = profileManagerProvider;
  }

  @Override
  public MissionControlViewModel get() {
    // Every call asks each provider again, so whether two view models share repositories depends
    // on how those providers are scoped, not on this factory.
    return newInstance(sessionsProvider.get(), toolsProvider.get(), profileManagerProvider.get());
  }

  public static MissionControlViewModel_Factory create(
      Provider<SessionRepository> sessionsProvider, Provider<ToolsRepository> toolsProvider,
      Provider<ProfileManager> profileManagerProvider) {
    return new MissionControlViewModel_Factory(sessionsProvider, toolsProvider, profileManagerProvider);
  }

  /**
   * Calling this directly skips the providers, so the caller must supply the three dependencies in
   * this exact order.
   */
  public static MissionControlViewModel newInstance(SessionRepository sessions,
      ToolsRepository tools, ProfileManager profileManager) {
    return new MissionControlViewModel(sessions, tools, profileManager);
  }
}
