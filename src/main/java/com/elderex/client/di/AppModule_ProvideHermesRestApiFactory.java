/*
 * Constructs the HermesRestApi from a general and an account OkHttpClient, a Json codec, the
 * account session manager and the routed-REST recovery signal. get() resolves all five providers
 * on each call and passes the values to provideHermesRestApi, which delegates to
 * AppModule.INSTANCE and throws NullPointerException if the result is null. The env repository,
 * model repository and health monitor factories each take a Provider of HermesRestApi as input.
 */
package com.elderex.client.di;

import com.elderex.client.data.auth.AccountSessionManager;
import com.elderex.client.data.network.HermesRestApi;
import com.elderex.client.data.network.RoutedRestRecoverySignal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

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
public final class AppModule_ProvideHermesRestApiFactory implements Factory<HermesRestApi> {
  private final Provider<OkHttpClient> okHttpProvider;

  // Same type as okHttpProvider; position alone keeps the account client in the accountOkHttp
  // parameter.
  private final Provider<OkHttpClient> accountOkHttpProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<AccountSessionManager> accountSessionsProvider;

  // The health monitor factory also depends on this signal type, so the API and the monitor are
  // both wired to it.
  private final Provider<RoutedRestRecoverySignal> routedRestRecoverySignalProvider;

  private AppModule_ProvideHermesRestApiFactory(Provider<OkHttpClient> okHttpProvider,
      Provider<OkHttpClient> accountOkHttpProvider, Provider<Json> jsonProvider,
      Provider<AccountSessionManager> accountSessionsProvider,
      Provider<RoutedRestRecoverySignal> routedRestRecoverySignalProvider) {
    this.okHttpProvider = okHttpProvider;
    this.accountOkHttpProvider = accountOkHttpProvider;
    this.jsonProvider = jsonProvider;
    this.accountSessionsProvider = accountSessionsProvider;
    this.routedRestRecoverySignalProvider = routedRestRecoverySignalProvider;
  }

  @Override
  public HermesRestApi get() {
    return provideHermesRestApi(okHttpProvider.get(), accountOkHttpProvider.get(), jsonProvider.get(), accountSessionsProvider.get(), routedRestRecoverySignalProvider.get());
  }

  // All five providers are kept as passed; nothing is resolved until get() is called.
  public static AppModule_ProvideHermesRestApiFactory create(Provider<OkHttpClient> okHttpProvider,
      Provider<OkHttpClient> accountOkHttpProvider, Provider<Json> jsonProvider,
      Provider<AccountSessionManager> accountSessionsProvider,
      Provider<RoutedRestRecoverySignal> routedRestRecoverySignalProvider) {
    return new AppModule_ProvideHermesRestApiFactory(okHttpProvider, accountOkHttpProvider, jsonProvider, accountSessionsProvider, routedRestRecoverySignalProvider);
  }

  // Static entry for callers that already hold the five values; it skips the providers entirely.
  public static HermesRestApi provideHermesRestApi(OkHttpClient okHttp, OkHttpClient accountOkHttp,
      Json json, AccountSessionManager accountSessions,
      RoutedRestRecoverySignal routedRestRecoverySignal) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideHermesRestApi(okHttp, accountOkHttp, json, accountSessions, routedRestRecoverySignal));
  }
}
