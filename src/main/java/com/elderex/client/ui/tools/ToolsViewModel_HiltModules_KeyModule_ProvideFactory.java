/*
 * Supplies the constant true that KeyModule contributes for ToolsViewModel by delegating to
 * KeyModule.provide, boxing it in get; create returns one shared instance held in a lazily loaded
 * holder class.
 */
package com.elderex.client.ui.tools;

import dagger.internal.Factory;

public final class ToolsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ToolsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ToolsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ToolsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ToolsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
