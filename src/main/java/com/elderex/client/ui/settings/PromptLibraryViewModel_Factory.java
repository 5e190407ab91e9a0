/*
 * Builds PromptLibraryViewModel instances for injection. create stores a PromptStore provider, and
 * each get resolves that provider and passes the store to newInstance, which calls the
 * constructor.
 */
package com.elderex.client.ui.settings;

import com.elderex.client.data.repository.PromptStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PromptLibraryViewModel_Factory implements Factory<PromptLibraryViewModel> {
  private final Provider<PromptStore> storeProvider;

  private PromptLibraryViewModel_Factory(Provider<PromptStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public PromptLibraryViewModel get() {
    return newInstance(storeProvider.get());
  }

  public static PromptLibraryViewModel_Factory create(Provider<PromptStore> storeProvider) {
    return new PromptLibraryViewModel_Factory(storeProvider);
  }

  /**
   * Static, so a caller holding a PromptStore can build the view model without a provider.
   */
  public static PromptLibraryViewModel newInstance(PromptStore store) {
    return new PromptLibraryViewModel(store);
  }
}
