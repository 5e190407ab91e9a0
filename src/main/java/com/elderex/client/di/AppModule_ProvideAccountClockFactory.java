/*
 * Supplies AccountClock from the module's provideAccountClock, which takes no inputs, so one
 * factory with no state serves every request.
 */
package com.elderex.client.di;

import com.elderex.client.data.auth.AccountClock;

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
public final class AppModule_ProvideAccountClockFactory implements Factory<AccountClock> {
  @Override
  public AccountClock get() {
    return provideAccountClock();
  }

  public static AppModule_ProvideAccountClockFactory create() {
    // With no providers to hold, the factory has no state, so every create() returns the same
    // instance from InstanceHolder.
    return InstanceHolder.INSTANCE;
  }

  public static AccountClock provideAccountClock() {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAccountClock());
  }

  // The JVM initialises this holder on first use, so the shared factory is built lazily.
  private static final class InstanceHolder {
    static final AppModule_ProvideAccountClockFactory INSTANCE = new AppModule_ProvideAccountClockFactory();
  }
}
