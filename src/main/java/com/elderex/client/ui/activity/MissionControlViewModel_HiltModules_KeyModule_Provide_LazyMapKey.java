/*
 * Gives the class name string used as the lazy key for KeyModule's boolean map entry.
 */
package com.elderex.client.ui.activity;

public final class MissionControlViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static MissionControlViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.activity.MissionControlViewModel";
}
