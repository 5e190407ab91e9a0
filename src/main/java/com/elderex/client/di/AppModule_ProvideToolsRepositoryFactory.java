/*
 * Builds a ToolsRepository for Dagger from a HermesRestApi: get() resolves the REST API provider
 * and passes it through the static provideToolsRepository to AppModule's method of the same name.
 */
package com.elderex.client.di;

import com.elderex.client.data.network.HermesRestApi;
import com.elderex.client.data.repository.ToolsRepository;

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
public final class AppModule_ProvideToolsRepositoryFactory implements Factory<ToolsRepository> {
  // Resolved only when get() runs, so creating the factory via create() never touches the REST
  // API.
  private final Provider<HermesRestApi> restProvider;

  private AppModule_ProvideToolsRepositoryFactory(Provider<HermesRestApi> restProvider) {
    this.restProvider = restProvider;
  }

  @Override
  public ToolsRepository get() {
    return provideToolsRepository(restProvider.get());
  }

  public static AppModule_ProvideToolsRepositoryFactory create(Provider<HermesRestApi> restProvider) {
    return new AppModule_ProvideToolsRepositoryFactory(restProvider);
  }

  // Usable directly with an API instance in hand; the null check still applies.
  public static ToolsRepository provideToolsRepository(HermesRestApi rest) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideToolsRepository(rest));
  }
}
