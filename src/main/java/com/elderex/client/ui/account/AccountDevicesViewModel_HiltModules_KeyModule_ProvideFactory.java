/*
 * Supplies the KeyModule marker value as a Boolean through one shared factory.
 */
package com.elderex.client.ui.account;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class AccountDevicesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive result of provide, which is always true.
    return provide();
  }

  public static AccountDevicesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AccountDevicesViewModel_HiltModules.KeyModule.provide();
  }

  // INSTANCE is created on the first create call and reused afterwards.
  private static final class InstanceHolder {
    static final AccountDevicesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AccountDevicesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
