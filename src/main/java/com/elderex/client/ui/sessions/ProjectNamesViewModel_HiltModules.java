/*
 * Registers ProjectNamesViewModel under its lazy class key in two Dagger maps, one of ViewModel
 * bindings and one of booleans.
 */
package com.elderex.client.ui.sessions;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProjectNamesViewModel_HiltModules {
  private ProjectNamesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Upcasts the existing ProjectNamesViewModel binding to ViewModel; no body is needed because
     * the binding is delegated, not built here.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ProjectNamesViewModel.class)
    public abstract ViewModel binds(ProjectNamesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ProjectNamesViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
