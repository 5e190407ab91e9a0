/*
 * Produces a HermesNotifier from a Context, the app language provider, the profile identity store
 * and an application coroutine scope. Each get() resolves the four providers in that order and
 * passes them to provideHermesNotifier, which forwards to AppModule.INSTANCE and throws
 * NullPointerException on a null result.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.repository.ProfileIdentityStore;
import com.elderex.client.notifications.HermesNotifier;
import com.elderex.client.ui.localization.AppLanguageProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class AppModule_ProvideHermesNotifierFactory implements Factory<HermesNotifier> {
  private final Provider<Context> contextProvider;

  // Named languageProvider but holds a Provider of AppLanguageProvider; get() unwraps it once, so
  // the notifier receives an AppLanguageProvider, not a Provider.
  private final Provider<AppLanguageProvider> languageProvider;

  private final Provider<ProfileIdentityStore> identitiesProvider;

  // Called appScope here while the gateway factories call theirs scope; both are plain
  // CoroutineScope bindings, so the component's wiring decides whether they are the same.
  private final Provider<CoroutineScope> appScopeProvider;

  private AppModule_ProvideHermesNotifierFactory(Provider<Context> contextProvider,
      Provider<AppLanguageProvider> languageProvider,
      Provider<ProfileIdentityStore> identitiesProvider,
      Provider<CoroutineScope> appScopeProvider) {
    this.contextProvider = contextProvider;
    this.languageProvider = languageProvider;
    this.identitiesProvider = identitiesProvider;
    this.appScopeProvider = appScopeProvider;
  }

  @Override
  public HermesNotifier get() {
    return provideHermesNotifier(contextProvider.get(), languageProvider.get(), identitiesProvider.get(), appScopeProvider.get());
  }

  public static AppModule_ProvideHermesNotifierFactory create(Provider<Context> contextProvider,
      Provider<AppLanguageProvider> languageProvider,
      Provider<ProfileIdentityStore> identitiesProvider,
      Provider<CoroutineScope> appScopeProvider) {
    return new AppModule_ProvideHermesNotifierFactory(contextProvider, languageProvider, identitiesProvider, appScopeProvider);
  }

  public static HermesNotifier provideHermesNotifier(Context context,
      AppLanguageProvider languageProvider, ProfileIdentityStore identities,
      CoroutineScope appScope) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideHermesNotifier(context, languageProvider, identities, appScope));
  }
}
