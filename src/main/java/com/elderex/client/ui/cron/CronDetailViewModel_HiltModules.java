/*
 * Declares two Dagger modules that register CronDetailViewModel in class-keyed maps. One binds the
 * view model as a ViewModel value, and the other stores a constant true under the same key.
 */
package com.elderex.client.ui.cron;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CronDetailViewModel_HiltModules {
  private CronDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CronDetailViewModel.class)
    public abstract ViewModel binds(CronDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true, so only the presence of the key carries meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(CronDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
