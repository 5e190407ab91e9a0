/*
 * Exposes KeyModule's constant true as a Dagger Factory of Boolean. get boxes the primitive that
 * provide returns.
 */
package com.elderex.client.ui.cron;

import dagger.internal.Factory;

public final class CronDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CronDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CronDetailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * In the holder idiom, the single instance is created when create first touches InstanceHolder.
   * Every later create call returns that same object.
   */
  private static final class InstanceHolder {
    static final CronDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CronDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
