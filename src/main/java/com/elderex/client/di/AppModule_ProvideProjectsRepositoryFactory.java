/*
 * Creates a ProjectsRepository from a HermesGatewayClient and a kotlinx.serialization Json. Both
 * are resolved from providers on each get() and passed to the null-checked module method. The Json
 * type matches what the JSON factory supplies, and the repository type is one input of the project
 * catalog factory.
 */
package com.elderex.client.di;

import com.elderex.client.data.network.HermesGatewayClient;
import com.elderex.client.data.repository.ProjectsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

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
public final class AppModule_ProvideProjectsRepositoryFactory implements Factory<ProjectsRepository> {
  private final Provider<HermesGatewayClient> clientProvider;

  private final Provider<Json> jsonProvider;

  private AppModule_ProvideProjectsRepositoryFactory(Provider<HermesGatewayClient> clientProvider,
      Provider<Json> jsonProvider) {
    this.clientProvider = clientProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public ProjectsRepository get() {
    // The client is fetched before Json because arguments are evaluated left to right; if the
    // client provider throws, Json is never requested.
    return provideProjectsRepository(clientProvider.get(), jsonProvider.get());
  }

  public static AppModule_ProvideProjectsRepositoryFactory create(Provider<HermesGatewayClient> clientProvider,
      Provider<Json> jsonProvider) {
    return new AppModule_ProvideProjectsRepositoryFactory(clientProvider, jsonProvider);
  }

  // Static entry for callers holding both dependencies.
  public static ProjectsRepository provideProjectsRepository(HermesGatewayClient client,
      Json json) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideProjectsRepository(client, json));
  }
}
