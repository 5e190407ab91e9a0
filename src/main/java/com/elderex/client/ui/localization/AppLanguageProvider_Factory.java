/*
 * Creates AppLanguageProvider for Dagger from a SettingsStore provider and a kotlinx
 * CoroutineScope provider. create stores both providers, and get resolves each one and passes the
 * results through newInstance to the constructor.
 */
package com.elderex.client.ui.localization;

import com.elderex.client.data.repository.SettingsStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class AppLanguageProvider_Factory implements Factory<AppLanguageProvider> {
  private final Provider<SettingsStore> settingsProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private AppLanguageProvider_Factory(Provider<SettingsStore> settingsProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.settingsProvider = settingsProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public AppLanguageProvider get() {
    // Every call asks both providers again and constructs a new AppLanguageProvider. Whether the
    // scope and store are shared between instances depends on how those providers are bound.
    return newInstance(settingsProvider.get(), scopeProvider.get());
  }

  public static AppLanguageProvider_Factory create(Provider<SettingsStore> settingsProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new AppLanguageProvider_Factory(settingsProvider, scopeProvider);
  }

  /**
   * Builds the provider directly from an existing store and scope, bypassing Dagger providers.
   */
  public static AppLanguageProvider newInstance(SettingsStore settingsStore, CoroutineScope scope) {
    return new AppLanguageProvider(settingsStore, scope);
  }
}
