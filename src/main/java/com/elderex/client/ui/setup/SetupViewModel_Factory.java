/*
 * Builds SetupViewModel instances for the dependency graph: create wraps three providers in a
 * factory, and each get call pulls one value from every provider and hands them to newInstance,
 * which calls the constructor in the order store, REST API, gated auth.
 */
package com.elderex.client.ui.setup;

import com.elderex.client.data.auth.CredentialStore;
import com.elderex.client.data.network.GatedAuth;
import com.elderex.client.data.network.HermesRestApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SetupViewModel_Factory implements Factory<SetupViewModel> {
  private final Provider<CredentialStore> storeProvider;

  private final Provider<HermesRestApi> restProvider;

  private final Provider<GatedAuth> gatedAuthProvider;

  private SetupViewModel_Factory(Provider<CredentialStore> storeProvider,
      Provider<HermesRestApi> restProvider, Provider<GatedAuth> gatedAuthProvider) {
    this.storeProvider = storeProvider;
    this.restProvider = restProvider;
    this.gatedAuthProvider = gatedAuthProvider;
  }

  @Override
  public SetupViewModel get() {
    // Providers are resolved on every call rather than at construction, so whether two view models
    // share a dependency depends on how that provider is scoped.
    return newInstance(storeProvider.get(), restProvider.get(), gatedAuthProvider.get());
  }

  public static SetupViewModel_Factory create(Provider<CredentialStore> storeProvider,
      Provider<HermesRestApi> restProvider, Provider<GatedAuth> gatedAuthProvider) {
    return new SetupViewModel_Factory(storeProvider, restProvider, gatedAuthProvider);
  }

  public static SetupViewModel newInstance(CredentialStore store, HermesRestApi rest,
      GatedAuth gatedAuth) {
    return new SetupViewModel(store, rest, gatedAuth);
  }
}
