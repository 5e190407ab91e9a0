/*
 * Produces the true map entry that KeyModule contributes for ConnectionSettingsViewModel.
 */
package com.elderex.client.ui.settings;

import dagger.internal.Factory;

public final class ConnectionSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the result into a Boolean.
    return provide();
  }

  public static ConnectionSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns one shared instance, created when the holder class is first initialized by the first
    // call here.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ConnectionSettingsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ConnectionSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConnectionSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
