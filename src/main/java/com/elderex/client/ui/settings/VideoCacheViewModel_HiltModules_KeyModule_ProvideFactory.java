/*
 * Supplies the constant true from KeyModule.provide as a Boolean. It hands out one shared factory
 * object that sits in a holder class.
 */
package com.elderex.client.ui.settings;

import dagger.internal.Factory;

public final class VideoCacheViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VideoCacheViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns the same instance on every call, and the holder class is only initialized the first
    // time it is used.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VideoCacheViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final VideoCacheViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VideoCacheViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
