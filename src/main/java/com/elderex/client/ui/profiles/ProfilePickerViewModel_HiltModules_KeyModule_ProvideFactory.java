/*
 * Wraps KeyModule.provide as a Factory<Boolean> with one shared instance: create returns the
 * holder's single instance, and get boxes the constant true.
 */
package com.elderex.client.ui.profiles;

import dagger.internal.Factory;

public final class ProfilePickerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ProfilePickerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ProfilePickerViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder, and so the instance, once, on the first create call.
   */
  private static final class InstanceHolder {
    static final ProfilePickerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProfilePickerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
