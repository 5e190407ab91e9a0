/*
 * Supplies the SetupViewModel class name string used as the KeyModule entry's lazy map key.
 */
package com.elderex.client.ui.setup;

public final class SetupViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SetupViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.setup.SetupViewModel";
}
