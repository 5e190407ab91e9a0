/*
 * Builds SessionAdminViewModel instances. create() stores the SessionRepository and ProfileManager
 * providers. Each get() resolves both and passes them to newInstance, which calls the constructor
 * with sessions first and the profile manager second.
 */
package com.elderex.client.ui.admin;

import com.elderex.client.data.repository.ProfileManager;
import com.elderex.client.data.repository.SessionRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SessionAdminViewModel_Factory implements Factory<SessionAdminViewModel> {
  private final Provider<SessionRepository> sessionsProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private SessionAdminViewModel_Factory(Provider<SessionRepository> sessionsProvider,
      Provider<ProfileManager> profileManagerProvider) {
    this.sessionsProvider = sessionsProvider;
    this.profileManagerProvider = profileManagerProvider;
  }

  @Override
  public SessionAdminViewModel get() {
    // Providers are read on every call, so two get() calls yield two view models that share
    // repositories only if those providers return the same instance.
    return newInstance(sessionsProvider.get(), profileManagerProvider.get());
  }

  public static SessionAdminViewModel_Factory create(Provider<SessionRepository> sessionsProvider,
      Provider<ProfileManager> profileManagerProvider) {
    return new SessionAdminViewModel_Factory(sessionsProvider, profileManagerProvider);
  }

  public static SessionAdminViewModel newInstance(SessionRepository sessions,
      ProfileManager profileManager) {
    return new SessionAdminViewModel(sessions, profileManager);
  }
}
