/*
 * Creates OutputHapticsSettings from a SettingsStore and a CoroutineScope. Both are taken from
 * providers on each get() and passed in that order to the module method, whose result is
 * null-checked. The scope argument has the same type that the app-scope factory supplies.
 */
package com.elderex.client.di;

import com.elderex.client.data.repository.SettingsStore;
import com.elderex.client.ui.settings.OutputHapticsSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

/**
 * A null from the module method fails here instead of reaching consumers.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class AppModule_ProvideOutputHapticsSettingsFactory implements Factory<OutputHapticsSettings> {
  private final Provider<SettingsStore> settingsProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private AppModule_ProvideOutputHapticsSettingsFactory(Provider<SettingsStore> settingsProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.settingsProvider = settingsProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public OutputHapticsSettings get() {
    // Settings are resolved before the scope because Java evaluates arguments left to right. If
    // the settings provider throws, the scope is never fetched and the module method never runs.
    return provideOutputHapticsSettings(settingsProvider.get(), scopeProvider.get());
  }

  public static AppModule_ProvideOutputHapticsSettingsFactory create(Provider<SettingsStore> settingsProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new AppModule_ProvideOutputHapticsSettingsFactory(settingsProvider, scopeProvider);
  }

  public static OutputHapticsSettings provideOutputHapticsSettings(SettingsStore settings,
      CoroutineScope scope) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideOutputHapticsSettings(settings, scope));
  }
}
