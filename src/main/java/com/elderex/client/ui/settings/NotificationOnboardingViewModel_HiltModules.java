/*
 * Registers NotificationOnboardingViewModel under its class key in two Dagger maps. KeyModule adds
 * a true flag for that key, and BindsModule adds the view model as a ViewModel under the same key,
 * so a class lookup in either map resolves to this view model.
 */
package com.elderex.client.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NotificationOnboardingViewModel_HiltModules {
  private NotificationOnboardingViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NotificationOnboardingViewModel.class)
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
    @LazyClassKey(NotificationOnboardingViewModel.class)
    public abstract ViewModel binds(NotificationOnboardingViewModel vm);
  }
}
