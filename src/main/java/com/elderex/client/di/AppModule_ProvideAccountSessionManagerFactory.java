/*
 * Supplies AccountSessionManager from the module's provideAccountSessionManager, giving it a
 * context, a session store, an account API, a push registration manager and a model preference
 * cache from their providers. Four of these are resolved at each get(). The push manager is passed
 * only as a Lazy wrapper, so it is not created while the session manager is being built.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.auth.AccountSessionManager;
import com.elderex.client.data.auth.AccountSessionStore;
import com.elderex.client.data.network.AccountApi;
import com.elderex.client.data.sync.ModelPreferenceCacheStore;
import com.elderex.client.notifications.push.PushRegistrationManager;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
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
public final class AppModule_ProvideAccountSessionManagerFactory implements Factory<AccountSessionManager> {
  private final Provider<Context> contextProvider;

  private final Provider<AccountSessionStore> storeProvider;

  private final Provider<AccountApi> apiProvider;

  private final Provider<PushRegistrationManager> pushProvider;

  private final Provider<ModelPreferenceCacheStore> modelPreferencesProvider;

  private AppModule_ProvideAccountSessionManagerFactory(Provider<Context> contextProvider,
      Provider<AccountSessionStore> storeProvider, Provider<AccountApi> apiProvider,
      Provider<PushRegistrationManager> pushProvider,
      Provider<ModelPreferenceCacheStore> modelPreferencesProvider) {
    this.contextProvider = contextProvider;
    this.storeProvider = storeProvider;
    this.apiProvider = apiProvider;
    this.pushProvider = pushProvider;
    this.modelPreferencesProvider = modelPreferencesProvider;
  }

  @Override
  public AccountSessionManager get() {
    // DoubleCheck.lazy wraps the push provider so that it is called on the first Lazy.get() and
    // the result is reused after that. A lock makes concurrent first calls get one instance. Each
    // get() here makes a new wrapper, so two session managers would not share that cached value.
    return provideAccountSessionManager(contextProvider.get(), storeProvider.get(), apiProvider.get(), DoubleCheck.lazy(pushProvider), modelPreferencesProvider.get());
  }

  public static AppModule_ProvideAccountSessionManagerFactory create(Provider<Context> contextProvider,
      Provider<AccountSessionStore> storeProvider, Provider<AccountApi> apiProvider,
      Provider<PushRegistrationManager> pushProvider,
      Provider<ModelPreferenceCacheStore> modelPreferencesProvider) {
    return new AppModule_ProvideAccountSessionManagerFactory(contextProvider, storeProvider, apiProvider, pushProvider, modelPreferencesProvider);
  }

  // Takes the push manager already wrapped as a Lazy, so a caller using this static path must
  // supply the deferral itself.
  public static AccountSessionManager provideAccountSessionManager(Context context,
      AccountSessionStore store, AccountApi api, Lazy<PushRegistrationManager> push,
      ModelPreferenceCacheStore modelPreferences) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAccountSessionManager(context, store, api, push, modelPreferences));
  }
}
