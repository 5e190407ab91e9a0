/*
 * Supplies SessionPickerViewModel instances for Dagger. create keeps a session repository provider
 * and a profile manager provider; get fetches one value from each and constructs a new view model
 * via newInstance.
 */
package com.elderex.client.ui.sessions;

import com.elderex.client.data.repository.ProfileManager;
import com.elderex.client.data.repository.SessionRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SessionPickerViewModel_Factory implements Factory<SessionPickerViewModel> {
  private final Provider<SessionRepository> sessionsProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private SessionPickerViewModel_Factory(Provider<SessionRepository> sessionsProvider,
      Provider<ProfileManager> profileManagerProvider) {
    this.sessionsProvider = sessionsProvider;
    this.profileManagerProvider = profileManagerProvider;
  }

  @Override
  public SessionPickerViewModel get() {
    // Sessions are fetched first; if that provider throws, the profile manager provider is never
    // called.
    return newInstance(sessionsProvider.get(), profileManagerProvider.get());
  }

  public static SessionPickerViewModel_Factory create(
      Provider<SessionRepository> sessionsProvider,
      Provider<ProfileManager> profileManagerProvider) {
    return new SessionPickerViewModel_Factory(sessionsProvider, profileManagerProvider);
  }

  /**
   * Static and free of providers, so the view model can be built from ready instances.
   */
  public static SessionPickerViewModel newInstance(SessionRepository sessions,
      ProfileManager profileManager) {
    return new SessionPickerViewModel(sessions, profileManager);
  }
}
