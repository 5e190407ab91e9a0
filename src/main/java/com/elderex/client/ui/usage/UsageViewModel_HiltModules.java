/*
 * Registers UsageViewModel in two Dagger map multibindings that share a lazy class key.
 * BindsModule maps the key to the view model itself, typed as ViewModel. KeyModule maps the same
 * key to true.
 */
package com.elderex.client.ui.usage;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class UsageViewModel_HiltModules {
  private UsageViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(UsageViewModel.class)
    public abstract ViewModel binds(UsageViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(UsageViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
