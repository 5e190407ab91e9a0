/*
 * Registers CardPageViewModel in two Dagger map multibindings under its class key. BindsModule
 * maps the key to the view model as a ViewModel; KeyModule maps it to a boolean.
 */
package com.elderex.client.ui.nav;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CardPageViewModel_HiltModules {
  private CardPageViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CardPageViewModel.class)
    public abstract ViewModel binds(CardPageViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CardPageViewModel.class)
    public static boolean provide() {
      // Always true; only the entry's presence under this key matters.
      return true;
    }
  }
}
