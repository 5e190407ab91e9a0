/*
 * Wraps three providers, Context, AccountModelPreferences and InstanceModelPreferences, whose
 * values meet only inside AppModule.INSTANCE.provideModelFavoritesStore; a null from it raises
 * NullPointerException instead of reaching callers.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.repository.InstanceModelPreferences;
import com.elderex.client.data.repository.ModelFavoritesStore;
import com.elderex.client.data.sync.AccountModelPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * No instance is held; each get() builds a ModelFavoritesStore from the current Context and both
 * preference sources through AppModule.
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

  // Named sync although its type is AccountModelPreferences; the name carries through to the sync
  // parameter of provideModelFavoritesStore.
  private final Provider<AccountModelPreferences> syncProvider;

  // The two preference providers have different types, so mixing them up in create() fails to
  // compile, unlike the two OkHttpClient providers in the gateway and REST factories.
  private final Provider<InstanceModelPreferences> instanceProvider;

  private AppModule_ProvideModelFavoritesStoreFactory(Provider<Context> contextProvider,
      Provider<AccountModelPreferences> syncProvider,
      Provider<InstanceModelPreferences> instanceProvider) {
    this.contextProvider = contextProvider;
    this.syncProvider = syncProvider;
    this.instanceProvider = instanceProvider;
  }

  @Override
  public ModelFavoritesStore get() {
    return provideModelFavoritesStore(contextProvider.get(), syncProvider.get(), instanceProvider.get());
  }

  // Context comes first, then sync, then instance; the constructor and provideModelFavoritesStore
  // keep the same order.
  public static AppModule_ProvideModelFavoritesStoreFactory create(
      Provider<Context> contextProvider, Provider<AccountModelPreferences> syncProvider,
      Provider<InstanceModelPreferences> instanceProvider) {
    return new AppModule_ProvideModelFavoritesStoreFactory(contextProvider, syncProvider, instanceProvider);
  }

  public static ModelFavoritesStore provideModelFavoritesStore(Context context,
      AccountModelPreferences sync, InstanceModelPreferences instance) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideModelFavoritesStore(context, sync, instance));
  }
}
