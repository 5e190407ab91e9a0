/*
 * Supplies a RecentSearchesStore built from an Android Context. get() resolves the context, and
 * the static method delegates to AppModule.INSTANCE, throwing if it returns null.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.repository.RecentSearchesStore;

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
public final class AppModule_ProvideRecentSearchesStoreFactory implements Factory<RecentSearchesStore> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideRecentSearchesStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RecentSearchesStore get() {
    // Re-runs the module method on every call, so any sharing of one store must come from whatever
    // wraps this factory.
    return provideRecentSearchesStore(contextProvider.get());
  }

  public static AppModule_ProvideRecentSearchesStoreFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideRecentSearchesStoreFactory(contextProvider);
  }

  // Static so the store can be made without a factory object.
  public static RecentSearchesStore provideRecentSearchesStore(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRecentSearchesStore(context));
  }
}
