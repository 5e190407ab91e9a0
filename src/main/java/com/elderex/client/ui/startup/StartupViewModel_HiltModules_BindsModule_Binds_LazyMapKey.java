/*
 * Supplies the StartupViewModel class name string used as the BindsModule entry's lazy map key.
 */
package com.elderex.client.ui.startup;

public final class StartupViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static StartupViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.startup.StartupViewModel";
}
