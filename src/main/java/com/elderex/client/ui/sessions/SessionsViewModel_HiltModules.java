/*
 * Registers SessionsViewModel in two class-keyed multibinding maps. One entry marks the class as a
 * known key with the value true. The other binds the view model itself as a ViewModel under the
 * same key.
 */
package com.elderex.client.ui.sessions;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SessionsViewModel_HiltModules {
  private SessionsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SessionsViewModel.class)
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
    @LazyClassKey(SessionsViewModel.class)
    public abstract ViewModel binds(SessionsViewModel vm);
  }
}
