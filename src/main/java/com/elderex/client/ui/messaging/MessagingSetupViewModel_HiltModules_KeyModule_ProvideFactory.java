/*
 * Supplies KeyModule's boolean marker through Dagger's Factory interface. Because the factory
 * holds no state, create always returns the single instance kept in a nested holder class.
 */
package com.elderex.client.ui.messaging;

import dagger.internal.Factory;

public final class MessagingSetupViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive result of provide so it fits Factory<Boolean>.
    return provide();
  }

  public static MessagingSetupViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MessagingSetupViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The instance is built when the holder class is first loaded, so the first create call triggers
   * it.
   */
  private static final class InstanceHolder {
    static final MessagingSetupViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MessagingSetupViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
