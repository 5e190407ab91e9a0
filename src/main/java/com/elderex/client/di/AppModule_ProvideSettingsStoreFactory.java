/*
 * Gives Dagger a SettingsStore: get() takes a Context from the single provider and passes it
 * through the static provideSettingsStore to AppModule's method of that name, which runs once per
 * get().
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.repository.SettingsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * A null from the module method fails here instead of reaching consumers.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class AppModule_ProvideSettingsStoreFactory implements Factory<SettingsStore> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideSettingsStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SettingsStore get() {
    return provideSettingsStore(contextProvider.get());
  }

  // Only way to build the factory, since the constructor is private; the provider is stored, not
  // resolved.
  public static AppModule_ProvideSettingsStoreFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideSettingsStoreFactory(contextProvider);
  }

  public static SettingsStore provideSettingsStore(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSettingsStore(context));
  }
}
