/*
 * Builds EnvViewModel from an EnvRepository and a ProfileManager. create() keeps both providers.
 * Each get() asks them for values, in that order, and constructs a new view model through
 * newInstance().
 */
package com.elderex.client.ui.settings;

import com.elderex.client.data.repository.EnvRepository;
import com.elderex.client.data.repository.ProfileManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EnvViewModel_Factory implements Factory<EnvViewModel> {
  private final Provider<EnvRepository> envProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  /**
   * Private, so only create() makes factories. The providers are not null-checked here, so a null
   * one fails later in get().
   */
  private EnvViewModel_Factory(Provider<EnvRepository> envProvider,
      Provider<ProfileManager> profileManagerProvider) {
    this.envProvider = envProvider;
    this.profileManagerProvider = profileManagerProvider;
  }

  @Override
  public EnvViewModel get() {
    return newInstance(envProvider.get(), profileManagerProvider.get());
  }

  public static EnvViewModel_Factory create(Provider<EnvRepository> envProvider,
      Provider<ProfileManager> profileManagerProvider) {
    return new EnvViewModel_Factory(envProvider, profileManagerProvider);
  }

  public static EnvViewModel newInstance(EnvRepository env, ProfileManager profileManager) {
    return new EnvViewModel(env, profileManager);
  }
}
