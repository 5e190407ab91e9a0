/*
 * Holds the class-name string naming the lazy map key for the BindsModule entry.
 */
package com.elderex.client.ui.nav;

public final class ShellViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ShellViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.nav.ShellViewModel";
}
