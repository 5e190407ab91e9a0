/*
 * Registers VideoCacheViewModel in two Dagger maps, both keyed lazily by its class. One map marks
 * the class as present, and the other binds the instance as a ViewModel.
 */
package com.elderex.client.ui.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class VideoCacheViewModel_HiltModules {
  private VideoCacheViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(VideoCacheViewModel.class)
    public static boolean provide() {
      // The value is constant, so the map key alone records that the class is registered.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(VideoCacheViewModel.class)
    public abstract ViewModel binds(VideoCacheViewModel vm);
  }
}
