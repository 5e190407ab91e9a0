/*
 * Builds SessionNotificationCoordinator objects from nine providers, including an app-level
 * CoroutineScope. create stores the providers. Each get reads every one and passes the values
 * through newInstance to the constructor, returning a new coordinator per call.
 */
package com.elderex.client.notifications;

import com.elderex.client.data.progress.SessionRuntimeStore;
import com.elderex.client.data.repository.NotificationSettings;
import com.elderex.client.data.repository.ProfileManager;
import com.elderex.client.data.repository.SessionReadStore;
import com.elderex.client.data.repository.SessionRepository;
import com.elderex.client.ui.localization.AppLanguageProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class SessionNotificationCoordinator_Factory implements Factory<SessionNotificationCoordinator> {
  /**
   * Providers are held, not values, so none of the nine dependencies is resolved until get runs.
   */
  private final Provider<SessionRuntimeStore> runtimesProvider;

  private final Provider<NotificationSettings> settingsProvider;

  private final Provider<HermesNotifier> notifierProvider;

  private final Provider<AppLanguageProvider> languagesProvider;

  private final Provider<ProfileManager> profilesProvider;

  private final Provider<SessionRepository> sessionsProvider;

  private final Provider<LauncherBadge> badgeProvider;

  private final Provider<SessionReadStore> readStoreProvider;

  /**
   * The scope is handed over as is; the factory does not create, own or cancel it.
   */
  private final Provider<CoroutineScope> appScopeProvider;

  /**
   * Private so that instances come only from create, which pairs each provider with its field in
   * parameter order.
   */
  private SessionNotificationCoordinator_Factory(Provider<SessionRuntimeStore> runtimesProvider,
      Provider<NotificationSettings> settingsProvider, Provider<HermesNotifier> notifierProvider,
      Provider<AppLanguageProvider> languagesProvider, Provider<ProfileManager> profilesProvider,
      Provider<SessionRepository> sessionsProvider, Provider<LauncherBadge> badgeProvider,
      Provider<SessionReadStore> readStoreProvider, Provider<CoroutineScope> appScopeProvider) {
    this.runtimesProvider = runtimesProvider;
    this.settingsProvider = settingsProvider;
    this.notifierProvider = notifierProvider;
    this.languagesProvider = languagesProvider;
    this.profilesProvider = profilesProvider;
    this.sessionsProvider = sessionsProvider;
    this.badgeProvider = badgeProvider;
    this.readStoreProvider = readStoreProvider;
    this.appScopeProvider = appScopeProvider;
  }

  @Override
  public SessionNotificationCoordinator get() {
    // Arguments follow the parameter order of newInstance, runtimes first and app scope last. A
    // provider that throws aborts construction, and the providers after it are never read.
    return newInstance(runtimesProvider.get(), settingsProvider.get(), notifierProvider.get(), languagesProvider.get(), profilesProvider.get(), sessionsProvider.get(), badgeProvider.get(), readStoreProvider.get(), appScopeProvider.get());
  }

  public static SessionNotificationCoordinator_Factory create(
      Provider<SessionRuntimeStore> runtimesProvider,
      Provider<NotificationSettings> settingsProvider, Provider<HermesNotifier> notifierProvider,
      Provider<AppLanguageProvider> languagesProvider, Provider<ProfileManager> profilesProvider,
      Provider<SessionRepository> sessionsProvider, Provider<LauncherBadge> badgeProvider,
      Provider<SessionReadStore> readStoreProvider, Provider<CoroutineScope> appScopeProvider) {
    return new SessionNotificationCoordinator_Factory(runtimesProvider, settingsProvider, notifierProvider, languagesProvider, profilesProvider, sessionsProvider, badgeProvider, readStoreProvider, appScopeProvider);
  }

  /**
   * Can be called without the factory when all nine values are already at hand. It adds no checks,
   * so null arguments reach the constructor unchanged.
   */
  public static SessionNotificationCoordinator newInstance(SessionRuntimeStore runtimes,
      NotificationSettings settings, HermesNotifier notifier, AppLanguageProvider languages,
      ProfileManager profiles, SessionRepository sessions, LauncherBadge badge,
      SessionReadStore readStore, CoroutineScope appScope) {
    return new SessionNotificationCoordinator(runtimes, settings, notifier, languages, profiles, sessions, badge, readStore, appScope);
  }
}
