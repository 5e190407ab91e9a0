/*
 * Holds the class-name string naming the lazy map key for the BindsModule entry.
 */
package com.elderex.client.ui.models;

public final class ModelsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ModelsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.models.ModelsViewModel";
}
