/*
 * Builds ArchivedSessionsViewModel instances for Dagger. create wraps two providers, and each get
 * call pulls a SessionRepository and a ProfileManager from them. It then hands both to
 * newInstance, which calls the view model constructor.
 */
package com.elderex.client.ui.sessions;

import com.elderex.client.data.repository.ProfileManager;
import com.elderex.client.data.repository.SessionRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ArchivedSessionsViewModel_Factory implements Factory<ArchivedSessionsViewModel> {
  private final Provider<SessionRepository> sessionsProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  /**
   * Private, so instances come only through create.
   */
  private ArchivedSessionsViewModel_Factory(Provider<SessionRepository> sessionsProvider,
      Provider<ProfileManager> profileManagerProvider) {
    this.sessionsProvider = sessionsProvider;
    this.profileManagerProvider = profileManagerProvider;
  }

  @Override
  public ArchivedSessionsViewModel get() {
    // The providers are read on each get call rather than at construction, so the dependencies are
    // looked up only when a view model is requested.
    return newInstance(sessionsProvider.get(), profileManagerProvider.get());
  }

  public static ArchivedSessionsViewModel_Factory create(
      Provider<SessionRepository> sessionsProvider,
      Provider<ProfileManager> profileManagerProvider) {
    return new ArchivedSessionsViewModel_Factory(sessionsProvider, profileManagerProvider);
  }

  /**
   * Static, so callers that already hold both dependencies can build the view model without going
   * through providers.
   */
  public static ArchivedSessionsViewModel newInstance(SessionRepository sessions,
      ProfileManager profileManager) {
    return new ArchivedSessionsViewModel(sessions, profileManager);
  }
}
