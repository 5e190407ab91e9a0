/*
 * Stores the fully qualified class name used as the key-module map key.
 */
package com.elderex.client.ui.settings;

public final class VideoCacheViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static VideoCacheViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.settings.VideoCacheViewModel";
}
