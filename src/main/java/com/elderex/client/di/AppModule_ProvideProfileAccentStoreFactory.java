/*
 * Supplies a ProfileAccentStore to the dependency graph: each get() resolves a Context from the
 * stored provider and passes it to AppModule.INSTANCE.provideProfileAccentStore.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.repository.ProfileAccentStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideProfileAccentStoreFactory implements Factory<ProfileAccentStore> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideProfileAccentStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ProfileAccentStore get() {
    return provideProfileAccentStore(contextProvider.get());
  }

  public static AppModule_ProvideProfileAccentStoreFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideProfileAccentStoreFactory(contextProvider);
  }

  public static ProfileAccentStore provideProfileAccentStore(Context context) {
    // checkNotNullFromProvides throws instead of passing on a null from the module method, so
    // anything injected with this store never receives null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideProfileAccentStore(context));
  }
}
