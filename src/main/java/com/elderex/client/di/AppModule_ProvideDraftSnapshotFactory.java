/*
 * Derives a DraftSnapshot from a DraftStore. get() resolves the store provider, and the module
 * method builds the snapshot from it; a null result is turned into a failure.
 */
package com.elderex.client.di;

import com.elderex.client.data.repository.DraftSnapshot;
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
public final class AppModule_ProvideDraftSnapshotFactory implements Factory<DraftSnapshot> {
  private final Provider<DraftStore> storeProvider;

  private AppModule_ProvideDraftSnapshotFactory(Provider<DraftStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public DraftSnapshot get() {
    // Each get() calls the module method anew, and this factory keeps no snapshot between calls.
    return provideDraftSnapshot(storeProvider.get());
  }

  public static AppModule_ProvideDraftSnapshotFactory create(Provider<DraftStore> storeProvider) {
    return new AppModule_ProvideDraftSnapshotFactory(storeProvider);
  }

  // Static form for callers that already hold a DraftStore.
  public static DraftSnapshot provideDraftSnapshot(DraftStore store) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDraftSnapshot(store));
  }
}
