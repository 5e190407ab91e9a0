/*
 * Registers CronViewModel under its class key in two Dagger maps: once bound as a ViewModel, and
 * once with a constant true in KeyModule.
 */
package com.elderex.client.ui.cron;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CronViewModel_HiltModules {
  private CronViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CronViewModel.class)
    public abstract ViewModel binds(CronViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CronViewModel.class)
    public static boolean provide() {
      // This always returns true, so consumers learn only that the key exists.
      return true;
    }
  }
}
