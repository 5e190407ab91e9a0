/*
 * Builds CardPageViewModel instances for Dagger from ten providers, covering profiles, tools,
 * configuration, settings, the REST API, account sessions, gateway health, session runtime state,
 * the update badge and feedback reporting. The static create method captures all ten providers in
 * a fixed order. Each get call resolves them and forwards the values to newInstance, which calls
 * the view model's constructor with the same ten arguments in that same order.
 */
package com.elderex.client.ui.nav;

import com.elderex.client.data.auth.AccountSessionManager;
import com.elderex.client.data.feedback.FeedbackReporter;
import com.elderex.client.data.network.GatewayHealthMonitor;
import com.elderex.client.data.network.HermesRestApi;
import com.elderex.client.data.progress.SessionRuntimeStore;
import com.elderex.client.data.repository.ConfigRepository;
import com.elderex.client.data.repository.ProfileManager;
import com.elderex.client.data.repository.SettingsStore;
import com.elderex.client.data.repository.ToolsRepository;
import com.elderex.client.update.UpdateBadge;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Holds only providers, never resolved values, so one factory can build many view models, each
 * with whatever the providers return at that moment.
 */
public final class CardPageViewModel_Factory implements Factory<CardPageViewModel> {
  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<ToolsRepository> toolsProvider;

  private final Provider<ConfigRepository> configRepoProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<HermesRestApi> restProvider;

  private final Provider<AccountSessionManager> accountSessionsProvider;

  private final Provider<GatewayHealthMonitor> healthMonitorProvider;

  private final Provider<SessionRuntimeStore> runtimeStoreProvider;

  private final Provider<UpdateBadge> updateBadgeProvider;

  private final Provider<FeedbackReporter> feedbackReporterProvider;

  /**
   * Private, so instances come only through create, whose parameter order this constructor
   * mirrors.
   */
  private CardPageViewModel_Factory(Provider<ProfileManager> profileManagerProvider,
      Provider<ToolsRepository> toolsProvider, Provider<ConfigRepository> configRepoProvider,
      Provider<SettingsStore> settingsStoreProvider, Provider<HermesRestApi> restProvider,
      Provider<AccountSessionManager> accountSessionsProvider,
      Provider<GatewayHealthMonitor> healthMonitorProvider,
      Provider<SessionRuntimeStore> runtimeStoreProvider,
      Provider<UpdateBadge> updateBadgeProvider,
      Provider<FeedbackReporter> feedbackReporterProvider) {
    this.profileManagerProvider = profileManagerProvider;
    this.toolsProvider = toolsProvider;
    this.configRepoProvider = configRepoProvider;
    this.settingsStoreProvider = settingsStoreProvider;
    this.restProvider = restProvider;
    this.accountSessionsProvider = accountSessionsProvider;
    this.healthMonitorProvider = healthMonitorProvider;
    this.runtimeStoreProvider = runtimeStoreProvider;
    this.updateBadgeProvider = updateBadgeProvider;
    this.feedbackReporterProvider = feedbackReporterProvider;
  }

  @Override
  public CardPageViewModel get() {
    // All ten providers are read on every call, in constructor order. If any provider throws, no
    // view model is produced. Because the parameters are positional, this order must stay aligned
    // with newInstance and with the view model's constructor whenever a dependency is added or
    // removed.
    return newInstance(profileManagerProvider.get(), toolsProvider.get(), configRepoProvider.get(), settingsStoreProvider.get(), restProvider.get(), accountSessionsProvider.get(), healthMonitorProvider.get(), runtimeStoreProvider.get(), updateBadgeProvider.get(), feedbackReporterProvider.get());
  }

  /**
   * Only wraps the providers; no dependency is resolved here, so creating the factory stays cheap
   * even though the view model needs ten collaborators.
   */
  public static CardPageViewModel_Factory create(
      Provider<ProfileManager> profileManagerProvider, Provider<ToolsRepository> toolsProvider,
      Provider<ConfigRepository> configRepoProvider, Provider<SettingsStore> settingsStoreProvider,
      Provider<HermesRestApi> restProvider,
      Provider<AccountSessionManager> accountSessionsProvider,
      Provider<GatewayHealthMonitor> healthMonitorProvider,
      Provider<SessionRuntimeStore> runtimeStoreProvider,
      Provider<UpdateBadge> updateBadgeProvider,
      Provider<FeedbackReporter> feedbackReporterProvider) {
    return new CardPageViewModel_Factory(profileManagerProvider, toolsProvider, configRepoProvider, settingsStoreProvider, restProvider, accountSessionsProvider, healthMonitorProvider, runtimeStoreProvider, updateBadgeProvider, feedbackReporterProvider);
  }

  /**
   * Usable without Dagger: pass ten already built dependencies to construct the view model
   * directly, for example in tests. Argument order follows the constructor exactly.
   */
  public static CardPageViewModel newInstance(ProfileManager profileManager, ToolsRepository tools,
      ConfigRepository configRepo, SettingsStore settingsStore, HermesRestApi rest,
      AccountSessionManager accountSessions, GatewayHealthMonitor healthMonitor,
      SessionRuntimeStore runtimeStore, UpdateBadge updateBadge,
      FeedbackReporter feedbackReporter) {
    return new CardPageViewModel(profileManager, tools, configRepo, settingsStore, rest, accountSessions, healthMonitor, runtimeStore, updateBadge, feedbackReporter);
  }
}
