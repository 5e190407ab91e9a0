/*
 * Keeps the view model's qualified name beside a field of its type, left null here.
 */
package com.elderex.client.ui.cron;

public final class CronEditViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.elderex.client.ui.cron.CronEditViewModel";

  static CronEditViewModel keepFieldType;
}
