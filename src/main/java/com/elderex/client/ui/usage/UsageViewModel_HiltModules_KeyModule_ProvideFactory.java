/*
 * Offers the key module's true value as a Dagger factory. create returns one shared instance,
 * which the holder class builds the first time it is used.
 */
package com.elderex.client.ui.usage;

import dagger.internal.Factory;

public final class UsageViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static UsageViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Delegates to the module's static method, so get and direct callers always receive the same
   * value.
   */
  public static boolean provide() {
    return UsageViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final UsageViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new UsageViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
