/*
 * Makes a PinStore from an Android Context. get() fetches the context, and the static
 * providePinStore calls AppModule.INSTANCE, throwing if it returns null.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.repository.PinStore;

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
public final class AppModule_ProvidePinStoreFactory implements Factory<PinStore> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvidePinStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PinStore get() {
    // Nothing is cached here, so each call produces whatever the module returns afresh.
    return providePinStore(contextProvider.get());
  }

  public static AppModule_ProvidePinStoreFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvidePinStoreFactory(contextProvider);
  }

  // Static so the store can be built without a factory object when a Context is already in hand.
  public static PinStore providePinStore(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePinStore(context));
  }
}
