/*
 * Supplies AccountApi by taking an OkHttpClient and a Json from their providers and passing both
 * to the module's provideAccountApi. The get() method and the static create and provide methods
 * all end in that same module call.
 */
package com.elderex.client.di;

import com.elderex.client.data.network.AccountApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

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
public final class AppModule_ProvideAccountApiFactory implements Factory<AccountApi> {
  private final Provider<OkHttpClient> accountOkHttpProvider;

  private final Provider<Json> jsonProvider;

  private AppModule_ProvideAccountApiFactory(Provider<OkHttpClient> accountOkHttpProvider,
      Provider<Json> jsonProvider) {
    this.accountOkHttpProvider = accountOkHttpProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public AccountApi get() {
    // Both providers are asked again on every get(), so whether the client and Json are shared
    // depends on those providers and not on this factory.
    return provideAccountApi(accountOkHttpProvider.get(), jsonProvider.get());
  }

  public static AppModule_ProvideAccountApiFactory create(Provider<OkHttpClient> accountOkHttpProvider,
      Provider<Json> jsonProvider) {
    return new AppModule_ProvideAccountApiFactory(accountOkHttpProvider, jsonProvider);
  }

  // Static, so a caller that already holds both values can build the API without a factory
  // instance.
  public static AccountApi provideAccountApi(OkHttpClient accountOkHttp, Json json) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAccountApi(accountOkHttp, json));
  }
}
