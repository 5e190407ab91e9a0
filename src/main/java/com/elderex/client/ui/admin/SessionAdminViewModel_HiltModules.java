/*
 * Registers SessionAdminViewModel under its class as a lazy key in two maps. BindsModule maps that
 * key to the view model itself, typed as ViewModel. KeyModule maps the same key to true, marking
 * the class as present.
 */
package com.elderex.client.ui.admin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SessionAdminViewModel_HiltModules {
  private SessionAdminViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SessionAdminViewModel.class)
    public abstract ViewModel binds(SessionAdminViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SessionAdminViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
