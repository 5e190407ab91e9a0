/*
 * Records the full class name used as the lazy map key for the ViewModel binding.
 */
package com.elderex.client.ui.sessions;

public final class SessionsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SessionsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.sessions.SessionsViewModel";
}
