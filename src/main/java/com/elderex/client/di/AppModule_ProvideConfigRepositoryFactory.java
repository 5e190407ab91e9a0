/*
 * Supplies a ConfigRepository backed by HermesRestApi. The API is obtained from its provider on
 * each get() and passed to the module method through a null check.
 */
package com.elderex.client.di;

import com.elderex.client.data.network.HermesRestApi;
import com.elderex.client.data.repository.ConfigRepository;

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
public final class AppModule_ProvideConfigRepositoryFactory implements Factory<ConfigRepository> {
  private final Provider<HermesRestApi> restProvider;

  // Stores the provider as given, with no non-null check at this point.
  private AppModule_ProvideConfigRepositoryFactory(Provider<HermesRestApi> restProvider) {
    this.restProvider = restProvider;
  }

  @Override
  public ConfigRepository get() {
    // Each call re-runs the module method, so two get() calls may return different repositories
    // unless the module reuses one.
    return provideConfigRepository(restProvider.get());
  }

  public static AppModule_ProvideConfigRepositoryFactory create(Provider<HermesRestApi> restProvider) {
    return new AppModule_ProvideConfigRepositoryFactory(restProvider);
  }

  public static ConfigRepository provideConfigRepository(HermesRestApi rest) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideConfigRepository(rest));
  }
}
