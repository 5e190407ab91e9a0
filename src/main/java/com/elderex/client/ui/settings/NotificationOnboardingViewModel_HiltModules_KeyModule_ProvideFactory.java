/*
 * Wraps KeyModule.provide as a Dagger Boolean factory. get boxes the true it returns, and create
 * returns one shared instance instead of allocating a new factory each time.
 */
package com.elderex.client.ui.settings;

import dagger.internal.Factory;

public final class NotificationOnboardingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NotificationOnboardingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NotificationOnboardingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder class on the first create call, so INSTANCE is built lazily
   * and exactly once.
   */
  private static final class InstanceHolder {
    static final NotificationOnboardingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NotificationOnboardingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
