/*
 * Holds the view model's fully qualified name, the string key behind BindsModule's lazy map entry.
 */
package com.elderex.client.ui.settings;

public final class MemorySettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static MemorySettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.settings.MemorySettingsViewModel";
}
