/*
 * Stores the view model's qualified class name next to a field of its type that is never assigned.
 */
package com.elderex.client.ui.cron;

public final class CronDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.elderex.client.ui.cron.CronDetailViewModel";

  static CronDetailViewModel keepFieldType;
}
