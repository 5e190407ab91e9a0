/*
 * Holds the view model's qualified name next to a field of its type that stays unassigned.
 */
package com.elderex.client.ui.cron;

public final class CronViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.elderex.client.ui.cron.CronViewModel";

  static CronViewModel keepFieldType;
}
