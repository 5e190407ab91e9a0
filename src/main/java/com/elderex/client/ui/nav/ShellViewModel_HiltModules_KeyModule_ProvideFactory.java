/*
 * Supplies KeyModule's boolean marker as a Dagger Factory. Since the factory is stateless, create
 * always returns the single instance kept in a nested holder class.
 */
package com.elderex.client.ui.nav;

import dagger.internal.Factory;

public final class ShellViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive from provide to fit Factory<Boolean>.
    return provide();
  }

  public static ShellViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ShellViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Built when the holder is first loaded, on the first create call.
   */
  private static final class InstanceHolder {
    static final ShellViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ShellViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
