/*
 * Keeps the class name string used as the lazy key of the KeyModule entry.
 */
package com.elderex.client.ui.settings;

public final class ConnectionSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ConnectionSettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.settings.ConnectionSettingsViewModel";
}
