/*
 * Supplies a SessionReadStore to Dagger: get() pulls a Context from the stored provider and hands
 * it to AppModule's provideSessionReadStore through the static method of the same name, while
 * create() is the only way in since the constructor is private.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.repository.SessionReadStore;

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
public final class AppModule_ProvideSessionReadStoreFactory implements Factory<SessionReadStore> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideSessionReadStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SessionReadStore get() {
    return provideSessionReadStore(contextProvider.get());
  }

  public static AppModule_ProvideSessionReadStoreFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideSessionReadStoreFactory(contextProvider);
  }

  // Direct entry for callers that already hold a Context; it skips the provider and still applies
  // the null check.
  public static SessionReadStore provideSessionReadStore(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSessionReadStore(context));
  }
}
