/*
 * Registers MissionControlViewModel under its class as a lazy key in two maps. BindsModule maps
 * that key to the view model itself, typed as ViewModel. KeyModule maps the same key to true,
 * marking the class as present.
 */
package com.elderex.client.ui.activity;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MissionControlViewModel_HiltModules {
  private MissionControlViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MissionControlViewModel.class)
    public abstract ViewModel binds(MissionControlViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MissionControlViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
