/*
 * Supplies ProfileEditViewModel instances through Dagger's Factory interface. create captures five
 * dependency providers. get pulls one value from each, left to right in constructor order, and
 * passes them to newInstance, which calls the view model constructor directly. newInstance takes
 * plain values, so code that already holds the dependencies can build the view model without
 * providers.
 */
package com.elderex.client.ui.profiles;

import androidx.lifecycle.SavedStateHandle;

import com.elderex.client.data.auth.AccountSessionManager;
import com.elderex.client.data.media.AvatarPhotoImporter;
import com.elderex.client.data.repository.ProfileIdentityStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Builds a ProfileEditViewModel from five providers; nothing is resolved until get() runs, so each
 * call yields a fresh view model.
 */
public final class ProfileEditViewModel_Factory implements Factory<ProfileEditViewModel> {
  /**
   * The five provider fields are final and set once. Whether a provider returns a shared object or
   * a new one is decided by that provider, not by this factory.
   */
  private final Provider<SavedStateHandle> savedStateProvider;

  private final Provider<ProfileIdentityStore> storeProvider;

  private final Provider<AvatarPhotoImporter> importerProvider;

  private final Provider<CoroutineDispatcher> ioProvider;

  private final Provider<AccountSessionManager> accountSessionsProvider;

  private ProfileEditViewModel_Factory(Provider<SavedStateHandle> savedStateProvider,
      Provider<ProfileIdentityStore> storeProvider,
      Provider<AvatarPhotoImporter> importerProvider, Provider<CoroutineDispatcher> ioProvider,
      Provider<AccountSessionManager> accountSessionsProvider) {
    this.savedStateProvider = savedStateProvider;
    this.storeProvider = storeProvider;
    this.importerProvider = importerProvider;
    this.ioProvider = ioProvider;
    this.accountSessionsProvider = accountSessionsProvider;
  }

  @Override
  public ProfileEditViewModel get() {
    // Java evaluates these arguments left to right. If, say, the importer provider throws, the
    // saved-state handle and store have already been fetched, no view model is built, and the
    // exception reaches the caller.
    return newInstance(savedStateProvider.get(), storeProvider.get(), importerProvider.get(), ioProvider.get(), accountSessionsProvider.get());
  }

  public static ProfileEditViewModel_Factory create(
      Provider<SavedStateHandle> savedStateProvider, Provider<ProfileIdentityStore> storeProvider,
      Provider<AvatarPhotoImporter> importerProvider, Provider<CoroutineDispatcher> ioProvider,
      Provider<AccountSessionManager> accountSessionsProvider) {
    return new ProfileEditViewModel_Factory(savedStateProvider, storeProvider, importerProvider, ioProvider, accountSessionsProvider);
  }

  public static ProfileEditViewModel newInstance(SavedStateHandle savedState,
      ProfileIdentityStore store, AvatarPhotoImporter importer, CoroutineDispatcher io,
      AccountSessionManager accountSessions) {
    return new ProfileEditViewModel(savedState, store, importer, io, accountSessions);
  }
}
