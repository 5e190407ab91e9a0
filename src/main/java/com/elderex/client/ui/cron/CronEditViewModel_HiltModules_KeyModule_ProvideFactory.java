/*
 * Presents KeyModule's fixed true value as a Dagger Factory of Boolean, shared through one lazily
 * created instance.
 */
package com.elderex.client.ui.cron;

import dagger.internal.Factory;

public final class CronEditViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CronEditViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The instance comes from InstanceHolder, which the JVM initializes once, on first access.
    // Repeated create calls therefore return the same factory.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CronEditViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final CronEditViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CronEditViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
