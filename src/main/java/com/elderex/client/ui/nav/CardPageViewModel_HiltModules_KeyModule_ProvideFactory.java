/*
 * Supplies KeyModule's boolean marker through Dagger's Factory interface. The factory is
 * stateless, so create always returns the one instance held in a nested holder class.
 */
package com.elderex.client.ui.nav;

import dagger.internal.Factory;

public final class CardPageViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive from provide to satisfy Factory<Boolean>.
    return provide();
  }

  public static CardPageViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CardPageViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The instance is built when this class is first loaded, on the first create call.
   */
  private static final class InstanceHolder {
    static final CardPageViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CardPageViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
