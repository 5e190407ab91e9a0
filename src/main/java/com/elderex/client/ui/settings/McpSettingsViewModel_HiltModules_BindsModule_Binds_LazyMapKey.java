/*
 * Holds the class name string used as the lazy key for the ViewModel binding.
 */
package com.elderex.client.ui.settings;

public final class McpSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static McpSettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.settings.McpSettingsViewModel";
}
