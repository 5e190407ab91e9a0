package com.elderex.client.ui.usage;

public final class UsageViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Typed reference that keeps the view model class alongside its lazy key name.
  static UsageViewModel keepFieldType;

  /**
   * Must match the binds key string exactly so both map entries share one key.
   */
  public static String lazyClassKeyName = "com.elderex.client.ui.usage.UsageViewModel";
}
