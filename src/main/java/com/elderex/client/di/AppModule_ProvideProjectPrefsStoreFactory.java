/*
 * Builds the ProjectPrefsStore from an Android Context fetched on each get(). Creation is
 * delegated to AppModule.INSTANCE, and a null result is rejected.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.repository.ProjectPrefsStore;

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
public final class AppModule_ProvideProjectPrefsStoreFactory implements Factory<ProjectPrefsStore> {
  // ProjectPrefsStore is one of the four inputs that the ProjectCatalog factory takes.
  private final Provider<Context> contextProvider;

  private AppModule_ProvideProjectPrefsStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ProjectPrefsStore get() {
    // Each call re-invokes the module method, and no store is kept between calls.
    return provideProjectPrefsStore(contextProvider.get());
  }

  public static AppModule_ProvideProjectPrefsStoreFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideProjectPrefsStoreFactory(contextProvider);
  }

  // Usable directly when a Context is in hand.
  public static ProjectPrefsStore provideProjectPrefsStore(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideProjectPrefsStore(context));
  }
}
