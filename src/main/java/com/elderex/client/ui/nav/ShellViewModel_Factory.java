/*
 * Builds ShellViewModel instances for Dagger from eight providers, covering profiles, gateway
 * health, workspace preferences, account sessions, credentials, session runtime state, drafts and
 * per-account model preferences. The static create method captures the providers in a fixed order.
 * Each get call resolves all eight and passes the values to newInstance, which calls the view
 * model's constructor in that same order.
 */
package com.elderex.client.ui.nav;

import com.elderex.client.data.auth.AccountSessionManager;
import com.elderex.client.data.auth.CredentialStore;
import com.elderex.client.data.network.GatewayHealthMonitor;
import com.elderex.client.data.progress.SessionRuntimeStore;
import com.elderex.client.data.repository.DraftStore;
import com.elderex.client.data.repository.ProfileManager;
import com.elderex.client.data.sync.AccountModelPreferences;
import com.elderex.client.ui.workspace.WorkspacePreferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Stores providers rather than values, so each view model it builds receives whatever the
 * providers return at that call.
 */
public final class ShellViewModel_Factory implements Factory<ShellViewModel> {
  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<GatewayHealthMonitor> healthMonitorProvider;

  private final Provider<WorkspacePreferences> workspaceProvider;

  private final Provider<AccountSessionManager> accountSessionsProvider;

  private final Provider<CredentialStore> credentialsProvider;

  private final Provider<SessionRuntimeStore> runtimeStoreProvider;

  private final Provider<DraftStore> draftsProvider;

  private final Provider<AccountModelPreferences> modelPreferencesProvider;

  /**
   * Private, so instances come only through create, which passes the providers in this exact
   * order.
   */
  private ShellViewModel_Factory(Provider<ProfileManager> profileManagerProvider,
      Provider<GatewayHealthMonitor> healthMonitorProvider,
      Provider<WorkspacePreferences> workspaceProvider,
      Provider<AccountSessionManager> accountSessionsProvider,
      Provider<CredentialStore> credentialsProvider,
      Provider<SessionRuntimeStore> runtimeStoreProvider, Provider<DraftStore> draftsProvider,
      Provider<AccountModelPreferences> modelPreferencesProvider) {
    this.profileManagerProvider = profileManagerProvider;
    this.healthMonitorProvider = healthMonitorProvider;
    this.workspaceProvider = workspaceProvider;
    this.accountSessionsProvider = accountSessionsProvider;
    this.credentialsProvider = credentialsProvider;
    this.runtimeStoreProvider = runtimeStoreProvider;
    this.draftsProvider = draftsProvider;
    this.modelPreferencesProvider = modelPreferencesProvider;
  }

  @Override
  public ShellViewModel get() {
    // Every call reads all eight providers in constructor order, and a provider that throws
    // prevents the view model from being built. Arguments are positional, so this list,
    // newInstance and the constructor must change together when a dependency is added or removed.
    return newInstance(profileManagerProvider.get(), healthMonitorProvider.get(), workspaceProvider.get(), accountSessionsProvider.get(), credentialsProvider.get(), runtimeStoreProvider.get(), draftsProvider.get(), modelPreferencesProvider.get());
  }

  /**
   * Only wraps the providers; nothing is resolved until get runs.
   */
  public static ShellViewModel_Factory create(Provider<ProfileManager> profileManagerProvider,
      Provider<GatewayHealthMonitor> healthMonitorProvider,
      Provider<WorkspacePreferences> workspaceProvider,
      Provider<AccountSessionManager> accountSessionsProvider,
      Provider<CredentialStore> credentialsProvider,
      Provider<SessionRuntimeStore> runtimeStoreProvider, Provider<DraftStore> draftsProvider,
      Provider<AccountModelPreferences> modelPreferencesProvider) {
    return new ShellViewModel_Factory(profileManagerProvider, healthMonitorProvider, workspaceProvider, accountSessionsProvider, credentialsProvider, runtimeStoreProvider, draftsProvider, modelPreferencesProvider);
  }

  /**
   * Usable without Dagger: pass eight already built dependencies to construct the view model
   * directly, for example in tests.
   */
  public static ShellViewModel newInstance(ProfileManager profileManager,
      GatewayHealthMonitor healthMonitor, WorkspacePreferences workspace,
      AccountSessionManager accountSessions, CredentialStore credentials,
      SessionRuntimeStore runtimeStore, DraftStore drafts,
      AccountModelPreferences modelPreferences) {
    return new ShellViewModel(profileManager, healthMonitor, workspace, accountSessions, credentials, runtimeStore, drafts, modelPreferences);
  }
}
