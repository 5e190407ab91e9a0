/*
 * Registers DiagnosticsViewModel under its class key twice. KeyModule adds the constant true to a
 * boolean map. BindsModule adds the view model itself, as a ViewModel, to a second map using the
 * same key.
 */
package com.elderex.client.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DiagnosticsViewModel_HiltModules {
  private DiagnosticsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DiagnosticsViewModel.class)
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
    @LazyClassKey(DiagnosticsViewModel.class)
    public abstract ViewModel binds(DiagnosticsViewModel vm);
  }
}
