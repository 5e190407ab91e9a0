/*
 * Declares two modules that register AccountDevicesViewModel in class-keyed maps: KeyModule puts a
 * true marker under its class, and BindsModule binds the same key to the view model as a
 * ViewModel.
 */
package com.elderex.client.ui.account;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AccountDevicesViewModel_HiltModules {
  private AccountDevicesViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AccountDevicesViewModel.class)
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
    @LazyClassKey(AccountDevicesViewModel.class)
    public abstract ViewModel binds(AccountDevicesViewModel vm);
  }
}
