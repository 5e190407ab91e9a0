/*
 * Gives a ModelRecentsStore built from a Context: get() resolves the Context provider on each call
 * and passes it to provideModelRecentsStore, which delegates to AppModule.INSTANCE.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.repository.ModelRecentsStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class AppModule_ProvideModelRecentsStoreFactory implements Factory<ModelRecentsStore> {
  // Resolved lazily inside get(), not in create().
  private final Provider<Context> contextProvider;

  private AppModule_ProvideModelRecentsStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ModelRecentsStore get() {
    return provideModelRecentsStore(contextProvider.get());
  }

  public static AppModule_ProvideModelRecentsStoreFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideModelRecentsStoreFactory(contextProvider);
  }

  // checkNotNullFromProvides turns a null from AppModule into a NullPointerException, so get()
  // either returns a store or throws.
  public static ModelRecentsStore provideModelRecentsStore(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideModelRecentsStore(context));
  }
}
