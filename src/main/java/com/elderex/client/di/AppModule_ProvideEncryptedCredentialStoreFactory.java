/*
 * Supplies an EncryptedCredentialStore on demand. create() wraps a Context provider, and each
 * get() pulls a Context from it and passes it to provideEncryptedCredentialStore, which delegates
 * to AppModule.INSTANCE.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.auth.EncryptedCredentialStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class AppModule_ProvideEncryptedCredentialStoreFactory implements Factory<EncryptedCredentialStore> {
  // Held unresolved; a Context is fetched on every get(), never at construction.
  private final Provider<Context> contextProvider;

  private AppModule_ProvideEncryptedCredentialStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public EncryptedCredentialStore get() {
    return provideEncryptedCredentialStore(contextProvider.get());
  }

  public static AppModule_ProvideEncryptedCredentialStoreFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideEncryptedCredentialStoreFactory(contextProvider);
  }

  public static EncryptedCredentialStore provideEncryptedCredentialStore(Context context) {
    // checkNotNullFromProvides throws NullPointerException when AppModule returns null, so callers
    // never receive a null store.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideEncryptedCredentialStore(context));
  }
}
