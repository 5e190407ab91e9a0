/*
 * Turns an EncryptedCredentialStore into the CredentialStore that consumers see. get() fetches the
 * encrypted store from the provider and passes it through the null-checked module method.
 */
package com.elderex.client.di;

import com.elderex.client.data.auth.CredentialStore;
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
public final class AppModule_ProvideCredentialStoreFactory implements Factory<CredentialStore> {
  private final Provider<EncryptedCredentialStore> storeProvider;

  private AppModule_ProvideCredentialStoreFactory(Provider<EncryptedCredentialStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public CredentialStore get() {
    // The declared result is CredentialStore, so callers depend on that type rather than on the
    // encrypted one.
    return provideCredentialStore(storeProvider.get());
  }

  // Takes the provider unresolved; the provider is not called until get().
  public static AppModule_ProvideCredentialStoreFactory create(Provider<EncryptedCredentialStore> storeProvider) {
    return new AppModule_ProvideCredentialStoreFactory(storeProvider);
  }

  public static CredentialStore provideCredentialStore(EncryptedCredentialStore store) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCredentialStore(store));
  }
}
