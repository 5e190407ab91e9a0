/*
 * Pairs the view model's qualified class name with a field of that type that is never assigned.
 */
package com.elderex.client.ui.cron;

public final class CronEditViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.elderex.client.ui.cron.CronEditViewModel";

  static CronEditViewModel keepFieldType;
}
