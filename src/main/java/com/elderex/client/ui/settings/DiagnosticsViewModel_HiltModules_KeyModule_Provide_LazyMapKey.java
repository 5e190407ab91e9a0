/*
 * Stores the class name string used as the lazy key for the KeyModule entry.
 */
package com.elderex.client.ui.settings;

public final class DiagnosticsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static DiagnosticsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.settings.DiagnosticsViewModel";
}
