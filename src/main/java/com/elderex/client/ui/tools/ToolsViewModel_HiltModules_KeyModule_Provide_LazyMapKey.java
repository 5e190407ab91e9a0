/*
 * Supplies the ToolsViewModel class name string used as the KeyModule entry's lazy map key.
 */
package com.elderex.client.ui.tools;

public final class ToolsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ToolsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.tools.ToolsViewModel";
}
