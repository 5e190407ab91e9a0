/*
 * Holds the view model's fully qualified name as the string key for KeyModule's lazy map entry.
 */
package com.elderex.client.ui.settings;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.settings.SettingsViewModel";
}
