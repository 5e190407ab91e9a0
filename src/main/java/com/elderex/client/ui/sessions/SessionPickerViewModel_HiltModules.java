/*
 * Registers SessionPickerViewModel in Dagger's class-keyed maps. BindsModule maps it as a
 * ViewModel and KeyModule maps the constant true, both under the same lazy class key.
 */
package com.elderex.client.ui.sessions;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SessionPickerViewModel_HiltModules {
  private SessionPickerViewModel_HiltModules() {
  }

  /**
   * Abstract with a private constructor, so the module is never instantiated; its abstract binds
   * method only declares the binding.
   */
  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SessionPickerViewModel.class)
    public abstract ViewModel binds(SessionPickerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SessionPickerViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
