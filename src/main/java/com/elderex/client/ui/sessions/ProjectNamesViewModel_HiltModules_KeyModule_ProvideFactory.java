/*
 * Exposes the constant true from ProjectNamesViewModel_HiltModules.KeyModule as a
 * Factory<Boolean>, with create always returning the single holder instance.
 */
package com.elderex.client.ui.sessions;

import dagger.internal.Factory;

public final class ProjectNamesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ProjectNamesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ProjectNamesViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder: the JVM builds INSTANCE once, when create first touches this class.
   */
  private static final class InstanceHolder {
    static final ProjectNamesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProjectNamesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
