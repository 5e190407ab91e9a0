/*
 * Records the view model's qualified class name beside a field of that type that is never set.
 */
package com.elderex.client.ui.cron;

public final class CronViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.elderex.client.ui.cron.CronViewModel";

  static CronViewModel keepFieldType;
}
