/*
 * Wraps KeyModule.provide as a Dagger Boolean factory. get boxes the true it returns, and create
 * always returns one shared instance.
 */
package com.elderex.client.ui.settings;

import dagger.internal.Factory;

public final class PromptLibraryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PromptLibraryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PromptLibraryViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder on the first create call, so INSTANCE is built lazily and only
   * once.
   */
  private static final class InstanceHolder {
    static final PromptLibraryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PromptLibraryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
