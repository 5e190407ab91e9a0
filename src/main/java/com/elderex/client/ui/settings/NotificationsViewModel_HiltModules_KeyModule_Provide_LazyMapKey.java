/*
 * Holds the view model's fully qualified name as the string key for KeyModule's lazy map entry.
 */
package com.elderex.client.ui.settings;

public final class NotificationsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static NotificationsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.settings.NotificationsViewModel";
}
