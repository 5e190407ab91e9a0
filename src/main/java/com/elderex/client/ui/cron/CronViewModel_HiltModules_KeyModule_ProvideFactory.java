/*
 * Wraps KeyModule's constant true in a Dagger Factory of Boolean and hands out one shared
 * instance.
 */
package com.elderex.client.ui.cron;

import dagger.internal.Factory;

public final class CronViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CronViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CronViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The instance is built on the first create call, through JVM class initialization, and is
   * reused after that.
   */
  private static final class InstanceHolder {
    static final CronViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CronViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
