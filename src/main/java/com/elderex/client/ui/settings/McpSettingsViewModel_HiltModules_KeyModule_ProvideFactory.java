/*
 * Supplies the true entry that KeyModule contributes for McpSettingsViewModel; get() boxes it as a
 * Boolean.
 */
package com.elderex.client.ui.settings;

import dagger.internal.Factory;

public final class McpSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static McpSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Every call returns the same instance, built once when the holder class is first initialized.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return McpSettingsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final McpSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new McpSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
