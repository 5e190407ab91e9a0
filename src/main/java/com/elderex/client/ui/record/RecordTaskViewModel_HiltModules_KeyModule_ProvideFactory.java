/*
 * Supplies the true value that KeyModule contributes under RecordTaskViewModel's key, and get()
 * boxes the result of provide().
 */
package com.elderex.client.ui.record;

import dagger.internal.Factory;

public final class RecordTaskViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RecordTaskViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RecordTaskViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder creates the single stateless instance when create() first touches it, so every
   * create() returns the same object.
   */
  private static final class InstanceHolder {
    static final RecordTaskViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RecordTaskViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
