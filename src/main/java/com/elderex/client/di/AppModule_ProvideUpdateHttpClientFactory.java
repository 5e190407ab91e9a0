/*
 * Provides an OkHttpClient from AppModule's provideUpdateHttpClient, which takes no inputs, so the
 * factory has no fields and create() always hands out one shared instance.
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
public final class AppModule_ProvideUpdateHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return provideUpdateHttpClient();
  }

  // Returns the holder's instance rather than a new object; with no fields there is no per-caller
  // state to keep apart.
  public static AppModule_ProvideUpdateHttpClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OkHttpClient provideUpdateHttpClient() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideUpdateHttpClient());
  }

  // The JVM initializes this nested class on first access, so the instance is created once,
  // lazily, on the first create() call.
  private static final class InstanceHolder {
    static final AppModule_ProvideUpdateHttpClientFactory INSTANCE = new AppModule_ProvideUpdateHttpClientFactory();
  }
}
