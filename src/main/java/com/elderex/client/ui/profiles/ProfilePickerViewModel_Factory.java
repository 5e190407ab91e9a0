/*
 * Supplies ProfilePickerViewModel instances for Dagger. create stores a ProfileManager provider
 * and a SessionRuntimeStore provider; each get call fetches one value from each and constructs a
 * new view model through newInstance.
 */
package com.elderex.client.ui.profiles;

import com.elderex.client.data.progress.SessionRuntimeStore;
import com.elderex.client.data.repository.ProfileManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ProfilePickerViewModel_Factory implements Factory<ProfilePickerViewModel> {
  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<SessionRuntimeStore> runtimeStoreProvider;

  private ProfilePickerViewModel_Factory(Provider<ProfileManager> profileManagerProvider,
      Provider<SessionRuntimeStore> runtimeStoreProvider) {
    this.profileManagerProvider = profileManagerProvider;
    this.runtimeStoreProvider = runtimeStoreProvider;
  }

  @Override
  public ProfilePickerViewModel get() {
    // The profile manager is fetched before the runtime store; if the first provider throws, the
    // second is never called.
    return newInstance(profileManagerProvider.get(), runtimeStoreProvider.get());
  }

  public static ProfilePickerViewModel_Factory create(
      Provider<ProfileManager> profileManagerProvider,
      Provider<SessionRuntimeStore> runtimeStoreProvider) {
    return new ProfilePickerViewModel_Factory(profileManagerProvider, runtimeStoreProvider);
  }

  /**
   * Takes ready values instead of providers and adds no checks, so a null argument goes straight
   * to the constructor.
   */
  public static ProfilePickerViewModel newInstance(ProfileManager profileManager,
      SessionRuntimeStore runtimeStore) {
    return new ProfilePickerViewModel(profileManager, runtimeStore);
  }
}
