/*
 * Builds an AnalyticsRepository on demand. get() pulls a HermesRestApi from the injected provider
 * and hands it to the static provideAnalyticsRepository, which delegates to AppModule.INSTANCE and
 * null-checks the result. The factory keeps no instance, so each get() yields whatever the module
 * method returns at that moment.
 */
package com.elderex.client.di;

import com.elderex.client.data.network.HermesRestApi;
import com.elderex.client.data.repository.AnalyticsRepository;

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
public final class AppModule_ProvideAnalyticsRepositoryFactory implements Factory<AnalyticsRepository> {
  // Resolved only inside get() and never at construction, so the API need not exist yet when
  // create() runs.
  private final Provider<HermesRestApi> restProvider;

  private AppModule_ProvideAnalyticsRepositoryFactory(Provider<HermesRestApi> restProvider) {
    this.restProvider = restProvider;
  }

  @Override
  public AnalyticsRepository get() {
    return provideAnalyticsRepository(restProvider.get());
  }

  public static AppModule_ProvideAnalyticsRepositoryFactory create(Provider<HermesRestApi> restProvider) {
    return new AppModule_ProvideAnalyticsRepositoryFactory(restProvider);
  }

  public static AnalyticsRepository provideAnalyticsRepository(HermesRestApi rest) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAnalyticsRepository(rest));
  }
}
