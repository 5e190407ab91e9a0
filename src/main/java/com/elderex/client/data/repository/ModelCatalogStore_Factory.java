/*
 * Builds ModelCatalogStore objects from seven dependencies: a ModelRepository, a ProfileManager, a
 * CredentialStore, a ConnectivityChecker, a ChatRepository, a CoroutineScope used as the app
 * scope, and an AccountSessionManager. create stores one provider for each. Each get reads all
 * seven and passes them to newInstance, which calls the constructor directly. The argument order
 * in create, get and newInstance matches the constructor. Changing the constructor therefore means
 * changing all three in step.
 */
package com.elderex.client.data.repository;

import com.elderex.client.data.auth.AccountSessionManager;
import com.elderex.client.data.auth.CredentialStore;
import com.elderex.client.data.network.ConnectivityChecker;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class ModelCatalogStore_Factory implements Factory<ModelCatalogStore> {
  /**
   * Providers are held rather than values, so each dependency is resolved only when get runs, not
   * when the factory is created.
   */
  private final Provider<ModelRepository> modelsProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<CredentialStore> credentialsProvider;

  private final Provider<ConnectivityChecker> connectivityProvider;

  private final Provider<ChatRepository> chatProvider;

  /**
   * Supplies the CoroutineScope given to the store as appScope, the sixth constructor argument.
   */
  private final Provider<CoroutineScope> appScopeProvider;

  private final Provider<AccountSessionManager> accountSessionsProvider;

  private ModelCatalogStore_Factory(Provider<ModelRepository> modelsProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<CredentialStore> credentialsProvider,
      Provider<ConnectivityChecker> connectivityProvider, Provider<ChatRepository> chatProvider,
      Provider<CoroutineScope> appScopeProvider,
      Provider<AccountSessionManager> accountSessionsProvider) {
    this.modelsProvider = modelsProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.credentialsProvider = credentialsProvider;
    this.connectivityProvider = connectivityProvider;
    this.chatProvider = chatProvider;
    this.appScopeProvider = appScopeProvider;
    this.accountSessionsProvider = accountSessionsProvider;
  }

  @Override
  public ModelCatalogStore get() {
    // Providers are read left to right, models first and account sessions last. If one throws, the
    // ones after it are not read and no store is returned.
    return newInstance(modelsProvider.get(), profileManagerProvider.get(), credentialsProvider.get(), connectivityProvider.get(), chatProvider.get(), appScopeProvider.get(), accountSessionsProvider.get());
  }

  public static ModelCatalogStore_Factory create(Provider<ModelRepository> modelsProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<CredentialStore> credentialsProvider,
      Provider<ConnectivityChecker> connectivityProvider, Provider<ChatRepository> chatProvider,
      Provider<CoroutineScope> appScopeProvider,
      Provider<AccountSessionManager> accountSessionsProvider) {
    return new ModelCatalogStore_Factory(modelsProvider, profileManagerProvider, credentialsProvider, connectivityProvider, chatProvider, appScopeProvider, accountSessionsProvider);
  }

  /**
   * Usable without the factory when all seven dependencies are already at hand; the arguments go
   * to the constructor in the order listed.
   */
  public static ModelCatalogStore newInstance(ModelRepository models,
      ProfileManager profileManager, CredentialStore credentials, ConnectivityChecker connectivity,
      ChatRepository chat, CoroutineScope appScope, AccountSessionManager accountSessions) {
    return new ModelCatalogStore(models, profileManager, credentials, connectivity, chat, appScope, accountSessions);
  }
}
