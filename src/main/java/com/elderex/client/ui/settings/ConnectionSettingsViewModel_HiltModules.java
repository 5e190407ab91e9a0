/*
 * Registers ConnectionSettingsViewModel under its class key in two maps. KeyModule puts the
 * constant true into a map of booleans. BindsModule puts the view model itself, typed as
 * ViewModel, into a map of view models under the same key.
 */
package com.elderex.client.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ConnectionSettingsViewModel_HiltModules {
  private ConnectionSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ConnectionSettingsViewModel.class)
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
    @LazyClassKey(ConnectionSettingsViewModel.class)
    public abstract ViewModel binds(ConnectionSettingsViewModel vm);
  }
}
