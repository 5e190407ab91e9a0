package com.elderex.client.update;

public final class UpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Typed reference that keeps the view model class alongside its lazy key name.
  static UpdateViewModel keepFieldType;

  /**
   * Must equal the binds module key string, since both entries are keyed by the same name.
   */
  public static String lazyClassKeyName = "com.elderex.client.update.UpdateViewModel";
}
