/*
 * Supplies the true value that KeyModule contributes under MissionControlViewModel's key, and
 * get() boxes the result of provide().
 */
package com.elderex.client.ui.activity;

import dagger.internal.Factory;

public final class MissionControlViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MissionControlViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MissionControlViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder creates the single stateless instance when create() first touches it, so every
   * create() returns the same object.
   */
  private static final class InstanceHolder {
    static final MissionControlViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MissionControlViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
