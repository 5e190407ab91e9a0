/*
 * Builds a LifecycleEventRepository for Dagger from a RelayLifecycleEventsSource and a
 * LifecycleEventCursorStore, resolving the source first and the cursor store second in get() and
 * passing both through the static provideLifecycleEventRepository to LifecycleEventModule rather
 * than AppModule.
 */
package com.elderex.client.di;

import com.elderex.client.data.network.RelayLifecycleEventsSource;
import com.elderex.client.data.repository.LifecycleEventCursorStore;
import com.elderex.client.data.repository.LifecycleEventRepository;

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
public final class LifecycleEventModule_ProvideLifecycleEventRepositoryFactory implements Factory<LifecycleEventRepository> {
  // Both providers are held unresolved, so building the factory with create() touches neither the
  // relay source nor the cursor store.
  private final Provider<RelayLifecycleEventsSource> sourceProvider;

  private final Provider<LifecycleEventCursorStore> cursorProvider;

  private LifecycleEventModule_ProvideLifecycleEventRepositoryFactory(Provider<RelayLifecycleEventsSource> sourceProvider,
      Provider<LifecycleEventCursorStore> cursorProvider) {
    this.sourceProvider = sourceProvider;
    this.cursorProvider = cursorProvider;
  }

  // A new module call runs on every get(); nothing is cached here, so one shared repository can
  // come only from scoping around this factory or from the module method itself.
  @Override
  public LifecycleEventRepository get() {
    return provideLifecycleEventRepository(sourceProvider.get(), cursorProvider.get());
  }

  public static LifecycleEventModule_ProvideLifecycleEventRepositoryFactory create(Provider<RelayLifecycleEventsSource> sourceProvider,
      Provider<LifecycleEventCursorStore> cursorProvider) {
    return new LifecycleEventModule_ProvideLifecycleEventRepositoryFactory(sourceProvider, cursorProvider);
  }

  public static LifecycleEventRepository provideLifecycleEventRepository(RelayLifecycleEventsSource source,
      LifecycleEventCursorStore cursor) {
    return Preconditions.checkNotNullFromProvides(LifecycleEventModule.INSTANCE.provideLifecycleEventRepository(source, cursor));
  }
}
