/*
 * Registers MessagingViewModel in two Dagger map multibindings under its class key. BindsModule
 * maps the key to the view model as a ViewModel, and KeyModule maps it to a boolean.
 */
package com.elderex.client.ui.messaging;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MessagingViewModel_HiltModules {
  private MessagingViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MessagingViewModel.class)
    public abstract ViewModel binds(MessagingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MessagingViewModel.class)
    public static boolean provide() {
      // Only the entry's presence under the class key matters; the value is always true.
      return true;
    }
  }
}
