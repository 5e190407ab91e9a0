/*
 * Supplies Dagger with a TranscriptStore made by AppModule's provideTranscriptStore from a
 * Context, resolved on each get() before the static method runs, with create() as the only way in
 * because the constructor is private.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.repository.TranscriptStore;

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
public final class AppModule_ProvideTranscriptStoreFactory implements Factory<TranscriptStore> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideTranscriptStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  // Nothing is remembered between calls, so two get() calls run the module method twice and may
  // yield two stores.
  @Override
  public TranscriptStore get() {
    return provideTranscriptStore(contextProvider.get());
  }

  public static AppModule_ProvideTranscriptStoreFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideTranscriptStoreFactory(contextProvider);
  }

  public static TranscriptStore provideTranscriptStore(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTranscriptStore(context));
  }
}
