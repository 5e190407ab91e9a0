/*
 * Supplies the constant true that KeyModule contributes for EnvViewModel; get() boxes it.
 */
package com.elderex.client.ui.settings;

import dagger.internal.Factory;

public final class EnvViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static EnvViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns the one instance held by the holder class, which is built when that class is first
    // initialized.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EnvViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final EnvViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EnvViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
