/*
 * Supplies the true value that KeyModule contributes under SessionAdminViewModel's key, and get()
 * boxes the result of provide().
 */
package com.elderex.client.ui.admin;

import dagger.internal.Factory;

public final class SessionAdminViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SessionAdminViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SessionAdminViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder creates the single stateless instance when create() first touches it, so every
   * create() returns the same object.
   */
  private static final class InstanceHolder {
    static final SessionAdminViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SessionAdminViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
