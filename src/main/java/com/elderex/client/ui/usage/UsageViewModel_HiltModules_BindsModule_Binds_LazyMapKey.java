package com.elderex.client.ui.usage;

public final class UsageViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Typed reference that keeps the view model class alongside its lazy key name.
  static UsageViewModel keepFieldType;

  /**
   * Must equal the fully qualified name of UsageViewModel, or the lazy key will not match.
   */
  public static String lazyClassKeyName = "com.elderex.client.ui.usage.UsageViewModel";
}
