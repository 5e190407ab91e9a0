/*
 * Adds CronEditViewModel to two class-keyed Dagger maps. BindsModule maps the class to the view
 * model as a ViewModel, and KeyModule maps the same class to true.
 */
package com.elderex.client.ui.cron;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CronEditViewModel_HiltModules {
  private CronEditViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CronEditViewModel.class)
    public abstract ViewModel binds(CronEditViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CronEditViewModel.class)
    public static boolean provide() {
      // This entry is constant, so the key itself is the only information it adds.
      return true;
    }
  }
}
