/*
 * Builds ChannelHealthWatcher objects from five providers. create only stores the providers. Each
 * get call then pulls one value from every provider and passes them through newInstance to the
 * constructor. The factory keeps no watcher of its own, so every get returns a new one.
 */
package com.elderex.client.notifications;

import android.content.Context;

import com.elderex.client.data.repository.ProfileManager;
import com.elderex.client.data.repository.ToolsRepository;
import com.elderex.client.ui.localization.AppLanguageProvider;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ChannelHealthWatcher_Factory implements Factory<ChannelHealthWatcher> {
  /**
   * Each field holds a provider rather than a value. The five dependencies are resolved on every
   * get call and never cached here; whether repeated calls see the same objects depends on how
   * each provider was bound.
   */
  private final Provider<Context> contextProvider;

  private final Provider<ToolsRepository> toolsProvider;

  private final Provider<ProfileManager> profilesProvider;

  private final Provider<HermesNotifier> notifierProvider;

  private final Provider<AppLanguageProvider> languagesProvider;

  private ChannelHealthWatcher_Factory(Provider<Context> contextProvider,
      Provider<ToolsRepository> toolsProvider, Provider<ProfileManager> profilesProvider,
      Provider<HermesNotifier> notifierProvider, Provider<AppLanguageProvider> languagesProvider) {
    this.contextProvider = contextProvider;
    this.toolsProvider = toolsProvider;
    this.profilesProvider = profilesProvider;
    this.notifierProvider = notifierProvider;
    this.languagesProvider = languagesProvider;
  }

  @Override
  public ChannelHealthWatcher get() {
    // Providers are queried in parameter order, context first and languages last. A provider that
    // throws stops construction before any later provider is touched.
    return newInstance(contextProvider.get(), toolsProvider.get(), profilesProvider.get(), notifierProvider.get(), languagesProvider.get());
  }

  public static ChannelHealthWatcher_Factory create(Provider<Context> contextProvider,
      Provider<ToolsRepository> toolsProvider, Provider<ProfileManager> profilesProvider,
      Provider<HermesNotifier> notifierProvider, Provider<AppLanguageProvider> languagesProvider) {
    return new ChannelHealthWatcher_Factory(contextProvider, toolsProvider, profilesProvider, notifierProvider, languagesProvider);
  }

  public static ChannelHealthWatcher newInstance(Context context, ToolsRepository tools,
      ProfileManager profiles, HermesNotifier notifier, AppLanguageProvider languages) {
    return new ChannelHealthWatcher(context, tools, profiles, notifier, languages);
  }
}
