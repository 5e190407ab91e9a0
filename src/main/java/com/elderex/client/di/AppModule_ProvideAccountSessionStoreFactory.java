/*
 * Supplies AccountSessionStore by taking an EncryptedCredentialStore from its provider and passing
 * it to the module's provideAccountSessionStore. The factory holds only that one provider.
 */
package com.elderex.client.di;

import com.elderex.client.data.auth.AccountSessionStore;
import com.elderex.client.data.auth.EncryptedCredentialStore;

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
public final class AppModule_ProvideAccountSessionStoreFactory implements Factory<AccountSessionStore> {
  private final Provider<EncryptedCredentialStore> storeProvider;

  private AppModule_ProvideAccountSessionStoreFactory(Provider<EncryptedCredentialStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public AccountSessionStore get() {
    // The credential store is fetched on each get(), so repeated calls see whatever that provider
    // returns each time.
    return provideAccountSessionStore(storeProvider.get());
  }

  public static AppModule_ProvideAccountSessionStoreFactory create(Provider<EncryptedCredentialStore> storeProvider) {
    return new AppModule_ProvideAccountSessionStoreFactory(storeProvider);
  }

  // Static, so a caller that already holds the credential store can build the session store
  // directly.
  public static AccountSessionStore provideAccountSessionStore(EncryptedCredentialStore store) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAccountSessionStore(store));
  }
}
