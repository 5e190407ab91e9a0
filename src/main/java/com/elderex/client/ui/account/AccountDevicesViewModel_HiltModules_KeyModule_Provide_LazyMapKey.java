/*
 * Same pairing as the binds key, here for the KeyModule true marker entry.
 */
package com.elderex.client.ui.account;

public final class AccountDevicesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AccountDevicesViewModel keepFieldType;

  public static String lazyClassKeyName = "com.elderex.client.ui.account.AccountDevicesViewModel";
}
