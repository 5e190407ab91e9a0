package com.elderex.client.ui.sessions;

/**
 * Holds the class name used as the lazy map key for the view model binding.
 */
public final class ArchivedSessionsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Typed field keeps the view model class referenced so its name stays valid as a map key.
   */
  static ArchivedSessionsViewModel keepFieldType;

  /**
   * Must equal the view model's fully qualified name, or the lazy key lookup misses.
   */
  public static String lazyClassKeyName = "com.elderex.client.ui.sessions.ArchivedSessionsViewModel";
}
