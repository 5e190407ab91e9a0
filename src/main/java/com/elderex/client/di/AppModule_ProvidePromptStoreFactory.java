/*
 * Makes a PromptStore from an Android Context. get() reads the context provider, and the static
 * providePromptStore asks AppModule.INSTANCE for the store, failing on null.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.repository.PromptStore;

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
public final class AppModule_ProvidePromptStoreFactory implements Factory<PromptStore> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvidePromptStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PromptStore get() {
    // No state is kept, so each call asks the module for a store again.
    return providePromptStore(contextProvider.get());
  }

  // The only route to an instance, as the constructor is private.
  public static AppModule_ProvidePromptStoreFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvidePromptStoreFactory(contextProvider);
  }

  public static PromptStore providePromptStore(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePromptStore(context));
  }
}
