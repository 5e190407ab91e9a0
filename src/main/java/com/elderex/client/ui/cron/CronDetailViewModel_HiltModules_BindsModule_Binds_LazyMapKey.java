/*
 * Holds the view model's qualified class name as a string beside an unassigned field of that
 * class's type.
 */
package com.elderex.client.ui.cron;

public final class CronDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.elderex.client.ui.cron.CronDetailViewModel";

  static CronDetailViewModel keepFieldType;
}
