/*
 * Class name string that serves as the lazy key for the ViewModel binding.
 */
package com.elderex.client.ui.settings;

public final class EnvViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static EnvViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.settings.EnvViewModel";
}
