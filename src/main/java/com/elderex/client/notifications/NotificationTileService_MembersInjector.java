/*
 * Sets the notification settings, monitoring strategy store, session runtime store and language
 * provider on an existing NotificationTileService. There is one provider per field, applied either
 * through injectMembers or through the four static setters.
 */
package com.elderex.client.notifications;

import com.elderex.client.data.progress.SessionRuntimeStore;
import com.elderex.client.data.repository.NotificationMonitoringStrategyStore;
import com.elderex.client.data.repository.NotificationSettings;
import com.elderex.client.ui.localization.AppLanguageProvider;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class NotificationTileService_MembersInjector implements MembersInjector<NotificationTileService> {
  /**
   * Provider fields are only read, never replaced, so one injector applies the same bindings to
   * every service it injects.
   */
  private final Provider<NotificationSettings> settingsProvider;

  private final Provider<NotificationMonitoringStrategyStore> strategiesProvider;

  private final Provider<SessionRuntimeStore> runtimesProvider;

  private final Provider<AppLanguageProvider> languagesProvider;

  private NotificationTileService_MembersInjector(Provider<NotificationSettings> settingsProvider,
      Provider<NotificationMonitoringStrategyStore> strategiesProvider,
      Provider<SessionRuntimeStore> runtimesProvider,
      Provider<AppLanguageProvider> languagesProvider) {
    this.settingsProvider = settingsProvider;
    this.strategiesProvider = strategiesProvider;
    this.runtimesProvider = runtimesProvider;
    this.languagesProvider = languagesProvider;
  }

  @Override
  public void injectMembers(NotificationTileService instance) {
    // Each provider is queried right before its field is written, in the order settings,
    // strategies, runtimes, languages. An exception midway leaves the remaining fields as they
    // were.
    injectSettings(instance, settingsProvider.get());
    injectStrategies(instance, strategiesProvider.get());
    injectRuntimes(instance, runtimesProvider.get());
    injectLanguages(instance, languagesProvider.get());
  }

  /**
   * Returns a new injector per call, typed as MembersInjector, holding the providers without
   * invoking them.
   */
  public static MembersInjector<NotificationTileService> create(
      Provider<NotificationSettings> settingsProvider,
      Provider<NotificationMonitoringStrategyStore> strategiesProvider,
      Provider<SessionRuntimeStore> runtimesProvider,
      Provider<AppLanguageProvider> languagesProvider) {
    return new NotificationTileService_MembersInjector(settingsProvider, strategiesProvider, runtimesProvider, languagesProvider);
  }

  public static void injectSettings(NotificationTileService instance,
      NotificationSettings settings) {
    // Writes the field directly, so the field must stay non-private in NotificationTileService;
    // the setter does no null check.
    instance.settings = settings;
  }

  public static void injectStrategies(NotificationTileService instance,
      NotificationMonitoringStrategyStore strategies) {
    instance.strategies = strategies;
  }

  public static void injectRuntimes(NotificationTileService instance,
      SessionRuntimeStore runtimes) {
    instance.runtimes = runtimes;
  }

  public static void injectLanguages(NotificationTileService instance,
      AppLanguageProvider languages) {
    instance.languages = languages;
  }
}
