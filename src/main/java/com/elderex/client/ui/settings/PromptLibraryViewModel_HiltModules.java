/*
 * Registers PromptLibraryViewModel under its class key in two Dagger maps. KeyModule adds a true
 * flag for that key, and BindsModule adds the view model typed as ViewModel, so a class lookup
 * yields it.
 */
package com.elderex.client.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PromptLibraryViewModel_HiltModules {
  /**
   * The outer class only groups the two modules and has no instances.
   */
  private PromptLibraryViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PromptLibraryViewModel.class)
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
    @LazyClassKey(PromptLibraryViewModel.class)
    public abstract ViewModel binds(PromptLibraryViewModel vm);
  }
}
