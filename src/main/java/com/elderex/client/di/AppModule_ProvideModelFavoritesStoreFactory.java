package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.repository.ModelFavoritesStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * No instance is held; each get() builds a ModelFavoritesStore from the current Context through
 * AppModule.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class AppModule_ProvideModelFavoritesStoreFactory implements Factory<ModelFavoritesStore> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideModelFavoritesStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ModelFavoritesStore get() {
    return provideModelFavoritesStore(contextProvider.get());
  }

  public static AppModule_ProvideModelFavoritesStoreFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideModelFavoritesStoreFactory(contextProvider);
  }

  // Rejects a null from AppModule.provideModelFavoritesStore so callers never see a null store.
  public static ModelFavoritesStore provideModelFavoritesStore(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideModelFavoritesStore(context));
  }
}
