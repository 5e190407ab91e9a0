package com.elderex.client.ui.sessions;

/**
 * Holds the class name used as the lazy map key for the view model key set.
 */
public final class ArchivedSessionsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Typed field keeps the view model class referenced so the name below stays resolvable.
   */
  static ArchivedSessionsViewModel keepFieldType;

  /**
   * Must match the binds module's key name so both maps use the same key.
   */
  public static String lazyClassKeyName = "com.elderex.client.ui.sessions.ArchivedSessionsViewModel";
}
