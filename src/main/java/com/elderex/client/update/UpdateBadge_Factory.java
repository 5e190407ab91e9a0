/*
 * Produces UpdateBadge objects for Dagger from one provider of the update repository contract.
 * create only stores that provider. The provider is then queried once per get call, and the result
 * goes to the constructor through newInstance.
 */
package com.elderex.client.update;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UpdateBadge_Factory implements Factory<UpdateBadge> {
  private final Provider<UpdateRepositoryContract> repositoryProvider;

  private UpdateBadge_Factory(Provider<UpdateRepositoryContract> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public UpdateBadge get() {
    return newInstance(repositoryProvider.get());
  }

  public static UpdateBadge_Factory create(Provider<UpdateRepositoryContract> repositoryProvider) {
    return new UpdateBadge_Factory(repositoryProvider);
  }

  public static UpdateBadge newInstance(UpdateRepositoryContract repository) {
    return new UpdateBadge(repository);
  }
}
