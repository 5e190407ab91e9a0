/*
 * Registers MemorySettingsViewModel under its class key in two Dagger multibinding maps. KeyModule
 * contributes a true flag for that key, and BindsModule contributes the view model itself typed as
 * ViewModel, so a lookup by class finds it.
 */
package com.elderex.client.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MemorySettingsViewModel_HiltModules {
  /**
   * The outer class only groups the two modules and is never instantiated.
   */
  private MemorySettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MemorySettingsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MemorySettingsViewModel.class)
    public abstract ViewModel binds(MemorySettingsViewModel vm);
  }
}
