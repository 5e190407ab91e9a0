/*
 * Makes a ConnectivityChecker from the Android Context. get() resolves the context provider, and
 * the static method asks AppModule.INSTANCE for a checker, failing fast on null.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.network.ConnectivityChecker;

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
public final class AppModule_ProvideConnectivityCheckerFactory implements Factory<ConnectivityChecker> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideConnectivityCheckerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ConnectivityChecker get() {
    // The context is fetched on every call, so a provider that returned a different context would
    // change what each new checker receives.
    return provideConnectivityChecker(contextProvider.get());
  }

  // The only entry point for a factory instance, since the constructor is private.
  public static AppModule_ProvideConnectivityCheckerFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideConnectivityCheckerFactory(contextProvider);
  }

  public static ConnectivityChecker provideConnectivityChecker(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideConnectivityChecker(context));
  }
}
