/*
 * Gives the class name string used as the lazy key for KeyModule's boolean entry.
 */
package com.elderex.client.ui.admin;

public final class SessionAdminViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SessionAdminViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.admin.SessionAdminViewModel";
}
