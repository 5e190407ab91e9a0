/*
 * Stores the class name string used as the lazy key for the ViewModel binding.
 */
package com.elderex.client.ui.settings;

public final class DiagnosticsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DiagnosticsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.settings.DiagnosticsViewModel";
}
