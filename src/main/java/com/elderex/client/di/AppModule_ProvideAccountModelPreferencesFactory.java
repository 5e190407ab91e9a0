/*
 * Supplies AccountModelPreferences by taking an account session manager, an account API, a model
 * preference cache and a coroutine scope from their providers and passing them, in that order, to
 * the module's provideAccountModelPreferences. The factory stores only the four providers. Nothing
 * is resolved until get() is called, and each get() resolves all four and calls the module method
 * again.
 */
package com.elderex.client.di;

import com.elderex.client.data.auth.AccountSessionManager;
import com.elderex.client.data.network.AccountApi;
import com.elderex.client.data.sync.AccountModelPreferences;
import com.elderex.client.data.sync.ModelPreferenceCacheStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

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
public final class AppModule_ProvideAccountModelPreferencesFactory implements Factory<AccountModelPreferences> {
  private final Provider<AccountSessionManager> sessionsProvider;

  private final Provider<AccountApi> apiProvider;

  private final Provider<ModelPreferenceCacheStore> cacheProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private AppModule_ProvideAccountModelPreferencesFactory(Provider<AccountSessionManager> sessionsProvider,
      Provider<AccountApi> apiProvider, Provider<ModelPreferenceCacheStore> cacheProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.sessionsProvider = sessionsProvider;
    this.apiProvider = apiProvider;
    this.cacheProvider = cacheProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public AccountModelPreferences get() {
    // Arguments must keep the module method's order. Each of the four has a different type, so
    // swapping two fails to compile rather than mixing them up.
    return provideAccountModelPreferences(sessionsProvider.get(), apiProvider.get(), cacheProvider.get(), scopeProvider.get());
  }

  // create only records the providers, so it can be called before any of them can produce a value.
  public static AppModule_ProvideAccountModelPreferencesFactory create(Provider<AccountSessionManager> sessionsProvider,
      Provider<AccountApi> apiProvider, Provider<ModelPreferenceCacheStore> cacheProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new AppModule_ProvideAccountModelPreferencesFactory(sessionsProvider, apiProvider, cacheProvider, scopeProvider);
  }

  public static AccountModelPreferences provideAccountModelPreferences(AccountSessionManager sessions,
      AccountApi api, ModelPreferenceCacheStore cache, CoroutineScope scope) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAccountModelPreferences(sessions, api, cache, scope));
  }
}
