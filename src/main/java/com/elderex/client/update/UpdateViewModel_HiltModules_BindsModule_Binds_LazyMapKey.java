package com.elderex.client.update;

public final class UpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Typed reference that keeps the view model class alongside its lazy key name.
  static UpdateViewModel keepFieldType;

  /**
   * Has to stay the exact qualified class name so lookups by key resolve to this view model.
   */
  public static String lazyClassKeyName = "com.elderex.client.update.UpdateViewModel";
}
