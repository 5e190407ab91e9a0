/*
 * Gives Dagger an UnsentStore, built by AppModule's provideUnsentStore from a Context that get()
 * resolves from its one provider on each call.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.repository.UnsentStore;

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
public final class AppModule_ProvideUnsentStoreFactory implements Factory<UnsentStore> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideUnsentStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UnsentStore get() {
    return provideUnsentStore(contextProvider.get());
  }

  // Only construction path, the constructor being private; the Context provider stays unresolved
  // until get().
  public static AppModule_ProvideUnsentStoreFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideUnsentStoreFactory(contextProvider);
  }

  // Callers with a Context in hand can use this directly and still get the null check.
  public static UnsentStore provideUnsentStore(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideUnsentStore(context));
  }
}
