/*
 * Supplies KeyModule's map value to Dagger. create returns one shared instance held by
 * InstanceHolder, and get boxes the result of KeyModule.provide.
 */
package com.elderex.client.ui.sessions;

import dagger.internal.Factory;

public final class ArchivedSessionsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ArchivedSessionsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ArchivedSessionsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder on the first create call, so the shared instance is built
   * lazily without explicit locking.
   */
  private static final class InstanceHolder {
    static final ArchivedSessionsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ArchivedSessionsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
