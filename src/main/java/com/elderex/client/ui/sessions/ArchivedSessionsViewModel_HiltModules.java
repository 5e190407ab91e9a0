/*
 * Registers ArchivedSessionsViewModel with Dagger under one lazy class key in two maps.
 * BindsModule maps the key to the view model typed as ViewModel, and KeyModule maps the same key
 * to true.
 */
package com.elderex.client.ui.sessions;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ArchivedSessionsViewModel_HiltModules {
  private ArchivedSessionsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ArchivedSessionsViewModel.class)
    public abstract ViewModel binds(ArchivedSessionsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ArchivedSessionsViewModel.class)
    public static boolean provide() {
      // The value is always true, so entries in this map differ only by their key.
      return Boolean.valueOf(true).booleanValue();
    }
  }
}
