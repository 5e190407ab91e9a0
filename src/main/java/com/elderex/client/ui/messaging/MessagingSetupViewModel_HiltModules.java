/*
 * Registers MessagingSetupViewModel in two Dagger map multibindings keyed by its class.
 * BindsModule maps the key to the view model itself, typed as ViewModel. KeyModule maps the same
 * key to a boolean.
 */
package com.elderex.client.ui.messaging;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MessagingSetupViewModel_HiltModules {
  private MessagingSetupViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MessagingSetupViewModel.class)
    public abstract ViewModel binds(MessagingSetupViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MessagingSetupViewModel.class)
    public static boolean provide() {
      // The value carries no information: it is always true, and the entry existing under this
      // class key is the only signal.
      return true;
    }
  }
}
