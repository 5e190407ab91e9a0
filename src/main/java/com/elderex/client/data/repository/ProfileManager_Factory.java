/*
 * Builds ProfileManager objects from a ProfileRepository and an AccountSessionManager. create
 * stores both providers. get reads each one and hands the results to newInstance, which calls the
 * constructor with profiles first and accounts second.
 */
package com.elderex.client.data.repository;

import com.elderex.client.data.auth.AccountSessionManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ProfileManager_Factory implements Factory<ProfileManager> {
  private final Provider<ProfileRepository> profilesProvider;

  private final Provider<AccountSessionManager> accountsProvider;

  private ProfileManager_Factory(Provider<ProfileRepository> profilesProvider,
      Provider<AccountSessionManager> accountsProvider) {
    this.profilesProvider = profilesProvider;
    this.accountsProvider = accountsProvider;
  }

  @Override
  public ProfileManager get() {
    // Fresh ProfileManager per call; both providers are read every time, profiles before accounts.
    return newInstance(profilesProvider.get(), accountsProvider.get());
  }

  public static ProfileManager_Factory create(Provider<ProfileRepository> profilesProvider,
      Provider<AccountSessionManager> accountsProvider) {
    return new ProfileManager_Factory(profilesProvider, accountsProvider);
  }

  public static ProfileManager newInstance(ProfileRepository profiles,
      AccountSessionManager accounts) {
    return new ProfileManager(profiles, accounts);
  }
}
