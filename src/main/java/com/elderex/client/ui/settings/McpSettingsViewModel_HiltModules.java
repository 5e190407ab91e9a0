/*
 * Registers McpSettingsViewModel under its class key in two maps. KeyModule adds the constant true
 * to a boolean map. BindsModule adds the view model itself, typed as ViewModel, to a second map
 * with the same key.
 */
package com.elderex.client.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class McpSettingsViewModel_HiltModules {
  private McpSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(McpSettingsViewModel.class)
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
    @LazyClassKey(McpSettingsViewModel.class)
    public abstract ViewModel binds(McpSettingsViewModel vm);
  }
}
