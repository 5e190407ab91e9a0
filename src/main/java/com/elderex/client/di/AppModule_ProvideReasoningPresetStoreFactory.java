/*
 * Builds a ReasoningPresetStore from an Android Context and AccountModelPreferences. Both are
 * resolved on each get() and passed in that order to the module method, whose non-null result is
 * returned. The field holding the preferences provider is named syncProvider, matching the
 * data.sync package the type comes from.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.repository.ReasoningPresetStore;
import com.elderex.client.data.sync.AccountModelPreferences;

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
public final class AppModule_ProvideReasoningPresetStoreFactory implements Factory<ReasoningPresetStore> {
  private final Provider<Context> contextProvider;

  // Its type, AccountModelPreferences, is what the module method receives as sync.
  private final Provider<AccountModelPreferences> syncProvider;

  private AppModule_ProvideReasoningPresetStoreFactory(Provider<Context> contextProvider,
      Provider<AccountModelPreferences> syncProvider) {
    this.contextProvider = contextProvider;
    this.syncProvider = syncProvider;
  }

  @Override
  public ReasoningPresetStore get() {
    // The Context is fetched first, then the preferences, because arguments are evaluated left to
    // right.
    return provideReasoningPresetStore(contextProvider.get(), syncProvider.get());
  }

  public static AppModule_ProvideReasoningPresetStoreFactory create(Provider<Context> contextProvider,
      Provider<AccountModelPreferences> syncProvider) {
    return new AppModule_ProvideReasoningPresetStoreFactory(contextProvider, syncProvider);
  }

  public static ReasoningPresetStore provideReasoningPresetStore(Context context,
      AccountModelPreferences sync) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideReasoningPresetStore(context, sync));
  }
}
