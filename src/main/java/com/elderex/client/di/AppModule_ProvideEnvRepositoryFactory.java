/*
 * Builds an EnvRepository from a HermesRestApi. create() stores the API provider; get() resolves
 * it and calls the static provideEnvRepository, which forwards to AppModule.INSTANCE and throws if
 * that returns null.
 */
package com.elderex.client.di;

import com.elderex.client.data.network.HermesRestApi;
import com.elderex.client.data.repository.EnvRepository;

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
public final class AppModule_ProvideEnvRepositoryFactory implements Factory<EnvRepository> {
  private final Provider<HermesRestApi> restProvider;

  private AppModule_ProvideEnvRepositoryFactory(Provider<HermesRestApi> restProvider) {
    this.restProvider = restProvider;
  }

  @Override
  public EnvRepository get() {
    return provideEnvRepository(restProvider.get());
  }

  // The constructor is private, so create() is the only way to obtain this factory; the provider
  // is not resolved here.
  public static AppModule_ProvideEnvRepositoryFactory create(Provider<HermesRestApi> restProvider) {
    return new AppModule_ProvideEnvRepositoryFactory(restProvider);
  }

  public static EnvRepository provideEnvRepository(HermesRestApi rest) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideEnvRepository(rest));
  }
}
