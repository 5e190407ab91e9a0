/*
 * Supplies a ProfileRepository backed by HermesRestApi. get() resolves the API and routes it
 * through the static method, which asks AppModule.INSTANCE for the repository and null-checks it.
 */
package com.elderex.client.di;

import com.elderex.client.data.network.HermesRestApi;
import com.elderex.client.data.repository.ProfileRepository;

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
public final class AppModule_ProvideProfileRepositoryFactory implements Factory<ProfileRepository> {
  // The analytics and config repository factories take the same dependency type, so these
  // repositories may share one API if their providers do.
  private final Provider<HermesRestApi> restProvider;

  private AppModule_ProvideProfileRepositoryFactory(Provider<HermesRestApi> restProvider) {
    this.restProvider = restProvider;
  }

  @Override
  public ProfileRepository get() {
    return provideProfileRepository(restProvider.get());
  }

  // The provider is stored here and not called.
  public static AppModule_ProvideProfileRepositoryFactory create(Provider<HermesRestApi> restProvider) {
    return new AppModule_ProvideProfileRepositoryFactory(restProvider);
  }

  public static ProfileRepository provideProfileRepository(HermesRestApi rest) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideProfileRepository(rest));
  }
}
