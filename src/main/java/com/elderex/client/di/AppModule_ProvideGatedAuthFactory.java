/*
 * Creates a GatedAuth from a Json instance and a CredentialStore. get() resolves both providers,
 * Json first, and passes them to provideGatedAuth, which delegates to AppModule.INSTANCE and
 * refuses a null result.
 */
package com.elderex.client.di;

import com.elderex.client.data.auth.CredentialStore;
import com.elderex.client.data.network.GatedAuth;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class AppModule_ProvideGatedAuthFactory implements Factory<GatedAuth> {
  private final Provider<Json> jsonProvider;

  // Typed as CredentialStore, not EncryptedCredentialStore; the component decides which binding
  // fills it.
  private final Provider<CredentialStore> storeProvider;

  private AppModule_ProvideGatedAuthFactory(Provider<Json> jsonProvider,
      Provider<CredentialStore> storeProvider) {
    this.jsonProvider = jsonProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public GatedAuth get() {
    return provideGatedAuth(jsonProvider.get(), storeProvider.get());
  }

  // Takes the Json provider before the store provider, matching the constructor and
  // provideGatedAuth.
  public static AppModule_ProvideGatedAuthFactory create(Provider<Json> jsonProvider,
      Provider<CredentialStore> storeProvider) {
    return new AppModule_ProvideGatedAuthFactory(jsonProvider, storeProvider);
  }

  public static GatedAuth provideGatedAuth(Json json, CredentialStore store) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideGatedAuth(json, store));
  }
}
