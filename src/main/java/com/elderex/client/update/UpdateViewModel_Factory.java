/*
 * Builds UpdateViewModel for Dagger from providers of the update repository contract and of
 * UpdateReadyNotifier. Each get resolves both providers again and passes them, repository first,
 * to newInstance, which calls the constructor.
 */
package com.elderex.client.update;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UpdateViewModel_Factory implements Factory<UpdateViewModel> {
  private final Provider<UpdateRepositoryContract> repositoryProvider;

  private final Provider<UpdateReadyNotifier> notifierProvider;

  private UpdateViewModel_Factory(Provider<UpdateRepositoryContract> repositoryProvider,
      Provider<UpdateReadyNotifier> notifierProvider) {
    this.repositoryProvider = repositoryProvider;
    this.notifierProvider = notifierProvider;
  }

  @Override
  public UpdateViewModel get() {
    // Makes a new view model on every call. This factory keeps no cached instance, so any reuse
    // has to come from the caller or from scoping.
    return newInstance(repositoryProvider.get(), notifierProvider.get());
  }

  public static UpdateViewModel_Factory create(
      Provider<UpdateRepositoryContract> repositoryProvider,
      Provider<UpdateReadyNotifier> notifierProvider) {
    return new UpdateViewModel_Factory(repositoryProvider, notifierProvider);
  }

  public static UpdateViewModel newInstance(UpdateRepositoryContract repository,
      UpdateReadyNotifier notifier) {
    return new UpdateViewModel(repository, notifier);
  }
}
