/*
 * Registers ToolsViewModel under its lazy class key in two Dagger multibinding maps: BindsModule
 * maps the key to the view model, typed as ViewModel, and KeyModule maps the same key to true.
 */
package com.elderex.client.ui.tools;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ToolsViewModel_HiltModules {
  private ToolsViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ToolsViewModel.class)
    public abstract ViewModel binds(ToolsViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ToolsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
