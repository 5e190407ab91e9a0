/*
 * Supplies a ModelPreferenceCacheStore built from an Android Context. get() resolves the context,
 * then the static method asks AppModule.INSTANCE for the cache store and rejects null.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.sync.ModelPreferenceCacheStore;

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
public final class AppModule_ProvideModelPreferenceCacheFactory implements Factory<ModelPreferenceCacheStore> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideModelPreferenceCacheFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ModelPreferenceCacheStore get() {
    // The static method's name differs from the returned type's name, so search for
    // provideModelPreferenceCache when tracing where the store is made.
    return provideModelPreferenceCache(contextProvider.get());
  }

  // The only way to obtain the factory, as the constructor is private.
  public static AppModule_ProvideModelPreferenceCacheFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideModelPreferenceCacheFactory(contextProvider);
  }

  public static ModelPreferenceCacheStore provideModelPreferenceCache(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideModelPreferenceCache(context));
  }
}
