/*
 * Keeps the view-model type referenced and names its class as a string key.
 */
package com.elderex.client.ui.account;

public final class AccountDevicesViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AccountDevicesViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.account.AccountDevicesViewModel";
}
