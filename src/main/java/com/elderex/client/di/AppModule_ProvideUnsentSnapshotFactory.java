/*
 * Derives an UnsentSnapshot for Dagger from an UnsentStore rather than from a Context: get() asks
 * the store provider for the store and passes it through the static provideUnsentSnapshot to
 * AppModule's method of that name.
 */
package com.elderex.client.di;

import com.elderex.client.data.repository.UnsentSnapshot;
import com.elderex.client.data.repository.UnsentStore;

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
public final class AppModule_ProvideUnsentSnapshotFactory implements Factory<UnsentSnapshot> {
  private final Provider<UnsentStore> storeProvider;

  private AppModule_ProvideUnsentSnapshotFactory(Provider<UnsentStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  // The store is requested and the module method run on every call, with no result kept in the
  // factory.
  @Override
  public UnsentSnapshot get() {
    return provideUnsentSnapshot(storeProvider.get());
  }

  public static AppModule_ProvideUnsentSnapshotFactory create(Provider<UnsentStore> storeProvider) {
    return new AppModule_ProvideUnsentSnapshotFactory(storeProvider);
  }

  public static UnsentSnapshot provideUnsentSnapshot(UnsentStore store) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideUnsentSnapshot(store));
  }
}
