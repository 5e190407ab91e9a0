/*
 * Class name string that serves as the lazy key for the KeyModule entry.
 */
package com.elderex.client.ui.settings;

public final class EnvViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static EnvViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.settings.EnvViewModel";
}
