/*
 * Builds StartupViewModel instances from eleven providers covering credentials, connectivity,
 * chat, sessions, profiles, the REST API, models, session runtimes, foreground recovery,
 * connection diagnostics and account sessions. create stores the providers; get resolves every
 * provider on each call and passes the results to newInstance, which forwards them to the
 * StartupViewModel constructor in the same positional order. The factory keeps no other state, so
 * view models share a dependency only when its provider returns the same object.
 */
package com.elderex.client.ui.startup;

import com.elderex.client.data.auth.AccountSessionManager;
import com.elderex.client.data.auth.CredentialStore;
import com.elderex.client.data.network.ConnectionDiagnostics;
import com.elderex.client.data.network.ConnectivityChecker;
import com.elderex.client.data.network.HermesRestApi;
import com.elderex.client.data.progress.SessionRuntimeStore;
import com.elderex.client.data.repository.ChatRepository;
import com.elderex.client.data.repository.ModelRepository;
import com.elderex.client.data.repository.ProfileManager;
import com.elderex.client.data.repository.SessionRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class StartupViewModel_Factory implements Factory<StartupViewModel> {
  private final Provider<CredentialStore> credentialsProvider;

  private final Provider<ConnectivityChecker> connectivityProvider;

  private final Provider<ChatRepository> chatProvider;

  private final Provider<SessionRepository> sessionsProvider;

  private final Provider<ProfileManager> profilesProvider;

  private final Provider<HermesRestApi> restProvider;

  private final Provider<ModelRepository> modelsProvider;

  private final Provider<SessionRuntimeStore> runtimesProvider;

  private final Provider<ForegroundRecoveryCoordinator> foregroundRecoveryProvider;

  private final Provider<ConnectionDiagnostics> diagnosticsProvider;

  private final Provider<AccountSessionManager> accountSessionsProvider;

  /**
   * Private so that callers go through create; it only stores the providers and resolves none of
   * them.
   */
  private StartupViewModel_Factory(Provider<CredentialStore> credentialsProvider,
      Provider<ConnectivityChecker> connectivityProvider, Provider<ChatRepository> chatProvider,
      Provider<SessionRepository> sessionsProvider, Provider<ProfileManager> profilesProvider,
      Provider<HermesRestApi> restProvider, Provider<ModelRepository> modelsProvider,
      Provider<SessionRuntimeStore> runtimesProvider,
      Provider<ForegroundRecoveryCoordinator> foregroundRecoveryProvider,
      Provider<ConnectionDiagnostics> diagnosticsProvider,
      Provider<AccountSessionManager> accountSessionsProvider) {
    this.credentialsProvider = credentialsProvider;
    this.connectivityProvider = connectivityProvider;
    this.chatProvider = chatProvider;
    this.sessionsProvider = sessionsProvider;
    this.profilesProvider = profilesProvider;
    this.restProvider = restProvider;
    this.modelsProvider = modelsProvider;
    this.runtimesProvider = runtimesProvider;
    this.foregroundRecoveryProvider = foregroundRecoveryProvider;
    this.diagnosticsProvider = diagnosticsProvider;
    this.accountSessionsProvider = accountSessionsProvider;
  }

  @Override
  public StartupViewModel get() {
    // Providers are read in the constructor's parameter order on every call and nothing is cached
    // here, so two get calls yield two view models whose dependencies are fresh or shared
    // according to each provider's own scoping.
    return newInstance(credentialsProvider.get(), connectivityProvider.get(), chatProvider.get(), sessionsProvider.get(), profilesProvider.get(), restProvider.get(), modelsProvider.get(), runtimesProvider.get(), foregroundRecoveryProvider.get(), diagnosticsProvider.get(), accountSessionsProvider.get());
  }

  /**
   * Each of the eleven parameters has a distinct type, so passing providers in the wrong order
   * fails to compile rather than miswiring the view model.
   */
  public static StartupViewModel_Factory create(Provider<CredentialStore> credentialsProvider,
      Provider<ConnectivityChecker> connectivityProvider, Provider<ChatRepository> chatProvider,
      Provider<SessionRepository> sessionsProvider, Provider<ProfileManager> profilesProvider,
      Provider<HermesRestApi> restProvider, Provider<ModelRepository> modelsProvider,
      Provider<SessionRuntimeStore> runtimesProvider,
      Provider<ForegroundRecoveryCoordinator> foregroundRecoveryProvider,
      Provider<ConnectionDiagnostics> diagnosticsProvider,
      Provider<AccountSessionManager> accountSessionsProvider) {
    return new StartupViewModel_Factory(credentialsProvider, connectivityProvider, chatProvider, sessionsProvider, profilesProvider, restProvider, modelsProvider, runtimesProvider, foregroundRecoveryProvider, diagnosticsProvider, accountSessionsProvider);
  }

  /**
   * Static so that callers holding already-resolved dependencies can build the view model without
   * providers; adding a StartupViewModel constructor parameter means updating this method, create,
   * get, the constructor and the fields together.
   */
  public static StartupViewModel newInstance(CredentialStore credentials,
      ConnectivityChecker connectivity, ChatRepository chat, SessionRepository sessions,
      ProfileManager profiles, HermesRestApi rest, ModelRepository models,
      SessionRuntimeStore runtimes, ForegroundRecoveryCoordinator foregroundRecovery,
      ConnectionDiagnostics diagnostics, AccountSessionManager accountSessions) {
    return new StartupViewModel(credentials, connectivity, chat, sessions, profiles, rest, models, runtimes, foregroundRecovery, diagnostics, accountSessions);
  }
}
