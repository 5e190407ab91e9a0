package com.elderex.client.di;

import com.elderex.client.data.network.GatedAuth;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import okhttp3.OkHttpClient;

/**
 * The OkHttpClient built here depends on GatedAuth, and the gateway and REST factories take
 * OkHttpClient, so GatedAuth is resolved before either of them.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class AppModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<GatedAuth> gatedAuthProvider;

  private AppModule_ProvideOkHttpClientFactory(Provider<GatedAuth> gatedAuthProvider) {
    this.gatedAuthProvider = gatedAuthProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient(gatedAuthProvider.get());
  }

  public static AppModule_ProvideOkHttpClientFactory create(
      Provider<GatedAuth> gatedAuthProvider) {
    return new AppModule_ProvideOkHttpClientFactory(gatedAuthProvider);
  }

  // A null client from AppModule.provideOkHttpClient fails here rather than reaching network code.
  public static OkHttpClient provideOkHttpClient(GatedAuth gatedAuth) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideOkHttpClient(gatedAuth));
  }
}
