/*
 * Adds ProfilePickerViewModel to two Dagger map multibindings keyed lazily by its class.
 * BindsModule maps the view model as a ViewModel, and KeyModule maps a boolean.
 */
package com.elderex.client.ui.profiles;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProfilePickerViewModel_HiltModules {
  private ProfilePickerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ProfilePickerViewModel.class)
    public abstract ViewModel binds(ProfilePickerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Static, so Dagger can call it without a KeyModule instance, which the private constructor
     * rules out anyway.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ProfilePickerViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
