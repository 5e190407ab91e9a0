/*
 * Builds DiagnosticsViewModel from a single SettingsStore provider. create() stores the provider,
 * and every get() fetches a store from it and constructs a new view model through newInstance().
 */
package com.elderex.client.ui.settings;

import com.elderex.client.data.repository.SettingsStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DiagnosticsViewModel_Factory implements Factory<DiagnosticsViewModel> {
  private final Provider<SettingsStore> settingsProvider;

  /**
   * There is no null check, so a null provider fails only once get() runs.
   */
  private DiagnosticsViewModel_Factory(Provider<SettingsStore> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  @Override
  public DiagnosticsViewModel get() {
    return newInstance(settingsProvider.get());
  }

  public static DiagnosticsViewModel_Factory create(Provider<SettingsStore> settingsProvider) {
    return new DiagnosticsViewModel_Factory(settingsProvider);
  }

  public static DiagnosticsViewModel newInstance(SettingsStore settings) {
    return new DiagnosticsViewModel(settings);
  }
}
