/*
 * Produces a ProfileIdentityStore from an Android Context. The context provider is resolved in
 * get() and handed to the null-checked module method.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.repository.ProfileIdentityStore;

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
public final class AppModule_ProvideProfileIdentityStoreFactory implements Factory<ProfileIdentityStore> {
  // ProfileIdentityStore is also an input of the avatar importer factory, so the store made here
  // may feed it.
  private final Provider<Context> contextProvider;

  private AppModule_ProvideProfileIdentityStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ProfileIdentityStore get() {
    return provideProfileIdentityStore(contextProvider.get());
  }

  public static AppModule_ProvideProfileIdentityStoreFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideProfileIdentityStoreFactory(contextProvider);
  }

  // Entry point usable without a factory instance when the Context is already available.
  public static ProfileIdentityStore provideProfileIdentityStore(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideProfileIdentityStore(context));
  }
}
