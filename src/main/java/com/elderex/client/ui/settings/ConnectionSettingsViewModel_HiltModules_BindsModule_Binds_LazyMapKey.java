/*
 * Keeps the fully qualified class name that serves as the lazy key for the view model binding.
 */
package com.elderex.client.ui.settings;

public final class ConnectionSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ConnectionSettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.settings.ConnectionSettingsViewModel";
}
