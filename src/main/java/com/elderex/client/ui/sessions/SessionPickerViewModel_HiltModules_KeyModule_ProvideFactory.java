/*
 * Adapts SessionPickerViewModel_HiltModules.KeyModule.provide to Factory<Boolean>. get returns its
 * constant true boxed, and create hands out one shared instance.
 */
package com.elderex.client.ui.sessions;

import dagger.internal.Factory;

public final class SessionPickerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SessionPickerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SessionPickerViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder class: the JVM builds INSTANCE once, on the first create call.
   */
  private static final class InstanceHolder {
    static final SessionPickerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SessionPickerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
