/*
 * Builds SettingsViewModel instances for injection from four providers: the settings store, the
 * REST API, the output haptics settings and the workspace preferences. create captures the
 * providers, and every get resolves all four anew. newInstance then passes the values, in that
 * order, to the view model constructor.
 */
package com.elderex.client.ui.settings;

import com.elderex.client.data.network.HermesRestApi;
import com.elderex.client.data.repository.SettingsStore;
import com.elderex.client.ui.workspace.WorkspacePreferences;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<SettingsStore> settingsProvider;

  private final Provider<HermesRestApi> restProvider;

  private final Provider<OutputHapticsSettings> outputHapticsProvider;

  private final Provider<WorkspacePreferences> workspaceProvider;

  private SettingsViewModel_Factory(Provider<SettingsStore> settingsProvider,
      Provider<HermesRestApi> restProvider, Provider<OutputHapticsSettings> outputHapticsProvider,
      Provider<WorkspacePreferences> workspaceProvider) {
    this.settingsProvider = settingsProvider;
    this.restProvider = restProvider;
    this.outputHapticsProvider = outputHapticsProvider;
    this.workspaceProvider = workspaceProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Arguments are resolved left to right: settings, then REST, then haptics, then workspace. A
    // provider that throws stops construction before any later provider is asked.
    return newInstance(settingsProvider.get(), restProvider.get(), outputHapticsProvider.get(), workspaceProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<SettingsStore> settingsProvider,
      Provider<HermesRestApi> restProvider, Provider<OutputHapticsSettings> outputHapticsProvider,
      Provider<WorkspacePreferences> workspaceProvider) {
    return new SettingsViewModel_Factory(settingsProvider, restProvider, outputHapticsProvider, workspaceProvider);
  }

  /**
   * Static, so a caller already holding all four dependencies can construct the view model without
   * providers.
   */
  public static SettingsViewModel newInstance(SettingsStore settings, HermesRestApi rest,
      OutputHapticsSettings outputHaptics, WorkspacePreferences workspace) {
    return new SettingsViewModel(settings, rest, outputHaptics, workspace);
  }
}
