/*
 * Wraps KeyModule.provide as a Dagger factory whose get boxes the true result. create always hands
 * out one shared instance.
 */
package com.elderex.client.ui.settings;

import dagger.internal.Factory;

public final class MemorySettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MemorySettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MemorySettingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder on the first create call, so the single instance is built
   * lazily and only once.
   */
  private static final class InstanceHolder {
    static final MemorySettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MemorySettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
