/*
 * Holds the view model's fully qualified name, which serves as the string key for KeyModule's lazy
 * class map entry.
 */
package com.elderex.client.ui.settings;

public final class NotificationOnboardingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static NotificationOnboardingViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.settings.NotificationOnboardingViewModel";
}
