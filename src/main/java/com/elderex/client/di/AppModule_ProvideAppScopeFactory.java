/*
 * Supplies the app-wide CoroutineScope from AppModule.INSTANCE through a stateless factory that is
 * shared as one lazily made instance.
 */
package com.elderex.client.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineScope;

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
public final class AppModule_ProvideAppScopeFactory implements Factory<CoroutineScope> {
  @Override
  public CoroutineScope get() {
    return provideAppScope();
  }

  public static AppModule_ProvideAppScopeFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutineScope provideAppScope() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAppScope());
  }

  // The holder class is loaded only when create() first touches it, and the JVM makes class
  // initialization thread-safe, so all callers share one factory without locking.
  private static final class InstanceHolder {
    static final AppModule_ProvideAppScopeFactory INSTANCE = new AppModule_ProvideAppScopeFactory();
  }
}
