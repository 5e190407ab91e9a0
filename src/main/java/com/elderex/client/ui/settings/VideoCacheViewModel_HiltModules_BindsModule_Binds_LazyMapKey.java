/*
 * Stores the fully qualified class name used as the lazy class map key.
 */
package com.elderex.client.ui.settings;

public final class VideoCacheViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static VideoCacheViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.settings.VideoCacheViewModel";
}
