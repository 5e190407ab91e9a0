/*
 * Hands out the module's RoutedRestRecoverySignal through one shared, stateless factory. get()
 * takes no inputs and forwards to the null-checked static call.
 */
package com.elderex.client.di;

import com.elderex.client.data.network.RoutedRestRecoverySignal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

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
public final class AppModule_ProvideRoutedRestRecoverySignalFactory implements Factory<RoutedRestRecoverySignal> {
  @Override
  public RoutedRestRecoverySignal get() {
    return provideRoutedRestRecoverySignal();
  }

  // Returns the holder's single instance, which is created on first access under the JVM's
  // thread-safe class initialization.
  public static AppModule_ProvideRoutedRestRecoverySignalFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static RoutedRestRecoverySignal provideRoutedRestRecoverySignal() {
    // Called on each get(), so whether callers share one signal depends on the module returning
    // the same object.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRoutedRestRecoverySignal());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideRoutedRestRecoverySignalFactory INSTANCE = new AppModule_ProvideRoutedRestRecoverySignalFactory();
  }
}
