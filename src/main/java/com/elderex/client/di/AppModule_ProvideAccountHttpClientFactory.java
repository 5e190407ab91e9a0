/*
 * Supplies an OkHttpClient from the module's provideAccountHttpClient. Because it takes no inputs,
 * a single shared factory serves all requests.
 */
package com.elderex.client.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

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
public final class AppModule_ProvideAccountHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    // The factory keeps no client of its own, so each get() calls the module method again.
    return provideAccountHttpClient();
  }

  public static AppModule_ProvideAccountHttpClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient provideAccountHttpClient() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAccountHttpClient());
  }

  private static final class InstanceHolder {
    /**
     * Built once, when create() first touches InstanceHolder.
     */
    static final AppModule_ProvideAccountHttpClientFactory INSTANCE = new AppModule_ProvideAccountHttpClientFactory();
  }
}
