/*
 * Supplies the ToolsViewModel class name string used as the BindsModule entry's lazy map key.
 */
package com.elderex.client.ui.tools;

public final class ToolsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ToolsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.tools.ToolsViewModel";
}
