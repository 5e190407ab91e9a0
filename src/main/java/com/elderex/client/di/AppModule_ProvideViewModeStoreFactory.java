/*
 * Supplies a ViewModeStore to Dagger: get() resolves the Context provider and passes it via the
 * static provideViewModeStore to AppModule's method of that name, so the store is built on each
 * call.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.repository.ViewModeStore;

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
public final class AppModule_ProvideViewModeStoreFactory implements Factory<ViewModeStore> {
  // Stored unresolved; create() builds the factory without asking for a Context.
  private final Provider<Context> contextProvider;

  private AppModule_ProvideViewModeStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ViewModeStore get() {
    return provideViewModeStore(contextProvider.get());
  }

  public static AppModule_ProvideViewModeStoreFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideViewModeStoreFactory(contextProvider);
  }

  // Callable directly with a Context, bypassing the provider but not the null check.
  public static ViewModeStore provideViewModeStore(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideViewModeStore(context));
  }
}
