/*
 * Builds ConnectionDiagnostics objects from an OkHttpClient, a CredentialStore and an
 * AccountSessionManager. create keeps one provider for each dependency. get reads all three and
 * forwards them to newInstance, which invokes the constructor in the order client, credentials,
 * account sessions. No instance is cached here.
 */
package com.elderex.client.data.network;

import com.elderex.client.data.auth.AccountSessionManager;
import com.elderex.client.data.auth.CredentialStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

public final class ConnectionDiagnostics_Factory implements Factory<ConnectionDiagnostics> {
  /**
   * Source of the publicClient constructor argument; which OkHttpClient binding it resolves to is
   * fixed by whoever calls create.
   */
  private final Provider<OkHttpClient> publicClientProvider;

  private final Provider<CredentialStore> credentialsProvider;

  private final Provider<AccountSessionManager> accountSessionsProvider;

  private ConnectionDiagnostics_Factory(Provider<OkHttpClient> publicClientProvider,
      Provider<CredentialStore> credentialsProvider,
      Provider<AccountSessionManager> accountSessionsProvider) {
    this.publicClientProvider = publicClientProvider;
    this.credentialsProvider = credentialsProvider;
    this.accountSessionsProvider = accountSessionsProvider;
  }

  @Override
  public ConnectionDiagnostics get() {
    // Providers are read left to right, client first; if one throws, no ConnectionDiagnostics is
    // built and later providers are not read.
    return newInstance(publicClientProvider.get(), credentialsProvider.get(), accountSessionsProvider.get());
  }

  public static ConnectionDiagnostics_Factory create(Provider<OkHttpClient> publicClientProvider,
      Provider<CredentialStore> credentialsProvider,
      Provider<AccountSessionManager> accountSessionsProvider) {
    return new ConnectionDiagnostics_Factory(publicClientProvider, credentialsProvider, accountSessionsProvider);
  }

  public static ConnectionDiagnostics newInstance(OkHttpClient publicClient,
      CredentialStore credentials, AccountSessionManager accountSessions) {
    return new ConnectionDiagnostics(publicClient, credentials, accountSessions);
  }
}
