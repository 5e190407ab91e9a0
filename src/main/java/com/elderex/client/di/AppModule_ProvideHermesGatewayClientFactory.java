/*
 * Builds a HermesGatewayClient from two OkHttpClient instances, a Json codec, a coroutine scope
 * and the account session manager. create() only stores the five providers; get() resolves them
 * and hands the values to provideHermesGatewayClient, which delegates to AppModule.INSTANCE and
 * throws NullPointerException if that returns null.
 */
package com.elderex.client.di;

import com.elderex.client.data.auth.AccountSessionManager;
import com.elderex.client.data.network.HermesGatewayClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class AppModule_ProvideHermesGatewayClientFactory implements Factory<HermesGatewayClient> {
  // The general client; it and accountOkHttpProvider share a type, so only their position tells
  // them apart.
  private final Provider<OkHttpClient> okHttpProvider;

  // Second OkHttpClient, passed as accountOkHttp; swapping it with okHttpProvider in create() or
  // the constructor compiles but gives each client the other's role.
  private final Provider<OkHttpClient> accountOkHttpProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<AccountSessionManager> accountSessionsProvider;

  private AppModule_ProvideHermesGatewayClientFactory(Provider<OkHttpClient> okHttpProvider,
      Provider<OkHttpClient> accountOkHttpProvider, Provider<Json> jsonProvider,
      Provider<CoroutineScope> scopeProvider,
      Provider<AccountSessionManager> accountSessionsProvider) {
    this.okHttpProvider = okHttpProvider;
    this.accountOkHttpProvider = accountOkHttpProvider;
    this.jsonProvider = jsonProvider;
    this.scopeProvider = scopeProvider;
    this.accountSessionsProvider = accountSessionsProvider;
  }

  @Override
  public HermesGatewayClient get() {
    // Every get() resolves all five dependencies in this order, which must mirror
    // provideHermesGatewayClient's parameters.
    return provideHermesGatewayClient(okHttpProvider.get(), accountOkHttpProvider.get(), jsonProvider.get(), scopeProvider.get(), accountSessionsProvider.get());
  }

  // Argument order must match the constructor; the first two are both Provider of OkHttpClient, so
  // the compiler cannot catch a swap.
  public static AppModule_ProvideHermesGatewayClientFactory create(
      Provider<OkHttpClient> okHttpProvider, Provider<OkHttpClient> accountOkHttpProvider,
      Provider<Json> jsonProvider, Provider<CoroutineScope> scopeProvider,
      Provider<AccountSessionManager> accountSessionsProvider) {
    return new AppModule_ProvideHermesGatewayClientFactory(okHttpProvider, accountOkHttpProvider, jsonProvider, scopeProvider, accountSessionsProvider);
  }

  public static HermesGatewayClient provideHermesGatewayClient(OkHttpClient okHttp,
      OkHttpClient accountOkHttp, Json json, CoroutineScope scope,
      AccountSessionManager accountSessions) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideHermesGatewayClient(okHttp, accountOkHttp, json, scope, accountSessions));
  }
}
