/*
 * Supplies WorkspacePreferences to Dagger from a settings store provider and a coroutine scope
 * provider. create only stores the two providers. get resolves both when it is called and hands
 * them to newInstance, which invokes the constructor.
 */
package com.elderex.client.ui.workspace;

import com.elderex.client.data.repository.SettingsStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class WorkspacePreferences_Factory implements Factory<WorkspacePreferences> {
  private final Provider<SettingsStore> settingsProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private WorkspacePreferences_Factory(Provider<SettingsStore> settingsProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.settingsProvider = settingsProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public WorkspacePreferences get() {
    // Settings is resolved before the scope, which matches the constructor's parameter order.
    return newInstance(settingsProvider.get(), scopeProvider.get());
  }

  public static WorkspacePreferences_Factory create(Provider<SettingsStore> settingsProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new WorkspacePreferences_Factory(settingsProvider, scopeProvider);
  }

  public static WorkspacePreferences newInstance(SettingsStore settings, CoroutineScope scope) {
    return new WorkspacePreferences(settings, scope);
  }
}
