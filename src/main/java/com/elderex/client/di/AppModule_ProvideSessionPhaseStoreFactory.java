/*
 * Builds a SessionPhaseStore for Dagger by taking a Context from its one provider and passing it
 * through the static provideSessionPhaseStore to AppModule's method of that name, a route that
 * generated code already holding a Context can also take directly.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.repository.SessionPhaseStore;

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
public final class AppModule_ProvideSessionPhaseStoreFactory implements Factory<SessionPhaseStore> {
  // Read anew on every get(), and the factory keeps no built store, so each call runs the module
  // method once more.
  private final Provider<Context> contextProvider;

  private AppModule_ProvideSessionPhaseStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SessionPhaseStore get() {
    return provideSessionPhaseStore(contextProvider.get());
  }

  public static AppModule_ProvideSessionPhaseStoreFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideSessionPhaseStoreFactory(contextProvider);
  }

  public static SessionPhaseStore provideSessionPhaseStore(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSessionPhaseStore(context));
  }
}
