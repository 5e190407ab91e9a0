/*
 * Registers SetupViewModel under its lazy class key in two Dagger multibinding maps: BindsModule
 * maps the key to the view model, typed as ViewModel, and KeyModule maps the same key to true.
 */
package com.elderex.client.ui.setup;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SetupViewModel_HiltModules {
  private SetupViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SetupViewModel.class)
    public abstract ViewModel binds(SetupViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SetupViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
