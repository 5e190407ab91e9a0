/*
 * Builds the DraftStore from an Android Context. The context is taken from its provider on each
 * get() and passed to the module method, whose result must be non-null.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.repository.DraftStore;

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
public final class AppModule_ProvideDraftStoreFactory implements Factory<DraftStore> {
  // DraftStore is also the input that the DraftSnapshot factory takes.
  private final Provider<Context> contextProvider;

  private AppModule_ProvideDraftStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DraftStore get() {
    return provideDraftStore(contextProvider.get());
  }

  // No validation of the provider occurs here, so a null provider would fail only when get() runs.
  public static AppModule_ProvideDraftStoreFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideDraftStoreFactory(contextProvider);
  }

  public static DraftStore provideDraftStore(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDraftStore(context));
  }
}
