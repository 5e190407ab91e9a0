/*
 * Registers EnvViewModel under its class key in two maps. KeyModule puts the constant true in a
 * boolean map. BindsModule puts the view model, typed as ViewModel, in a second map.
 */
package com.elderex.client.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class EnvViewModel_HiltModules {
  private EnvViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(EnvViewModel.class)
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
    @LazyClassKey(EnvViewModel.class)
    public abstract ViewModel binds(EnvViewModel vm);
  }
}
