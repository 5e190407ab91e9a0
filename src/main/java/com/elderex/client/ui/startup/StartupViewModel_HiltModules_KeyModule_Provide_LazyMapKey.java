/*
 * Supplies the StartupViewModel class name string used as the KeyModule entry's lazy map key.
 */
package com.elderex.client.ui.startup;

public final class StartupViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static StartupViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.startup.StartupViewModel";
}
