/*
 * Holds the view model's fully qualified name as the string key for BindsModule's lazy map entry.
 */
package com.elderex.client.ui.settings;

public final class PromptLibraryViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static PromptLibraryViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.settings.PromptLibraryViewModel";
}
