/*
 * Builds a ModelRepository on top of HermesRestApi: each get() resolves the REST provider and
 * passes the API to provideModelRepository, which forwards to AppModule.INSTANCE.
 */
package com.elderex.client.di;

import com.elderex.client.data.network.HermesRestApi;
import com.elderex.client.data.repository.ModelRepository;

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
public final class AppModule_ProvideModelRepositoryFactory implements Factory<ModelRepository> {
  // Same HermesRestApi dependency as the env repository factory; any failure building the API
  // surfaces from this get().
  private final Provider<HermesRestApi> restProvider;

  private AppModule_ProvideModelRepositoryFactory(Provider<HermesRestApi> restProvider) {
    this.restProvider = restProvider;
  }

  @Override
  public ModelRepository get() {
    return provideModelRepository(restProvider.get());
  }

  // Only the provider is stored; the API is not built here.
  public static AppModule_ProvideModelRepositoryFactory create(
      Provider<HermesRestApi> restProvider) {
    return new AppModule_ProvideModelRepositoryFactory(restProvider);
  }

  public static ModelRepository provideModelRepository(HermesRestApi rest) {
    // A null from AppModule stops here with NullPointerException rather than reaching the caller.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideModelRepository(rest));
  }
}
