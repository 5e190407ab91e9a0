/*
 * Holds the class name string used as the lazy key for the KeyModule map entry.
 */
package com.elderex.client.ui.sessions;

public final class SessionsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SessionsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.sessions.SessionsViewModel";
}
