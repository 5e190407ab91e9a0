/*
 * Supplies a LauncherBadge from a Context and an application coroutine scope. get() resolves both
 * providers, Context first, and passes them to provideLauncherBadge, which delegates to
 * AppModule.INSTANCE and throws NullPointerException on null.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.notifications.LauncherBadge;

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
public final class AppModule_ProvideLauncherBadgeFactory implements Factory<LauncherBadge> {
  private final Provider<Context> contextProvider;

  // The scope is only passed through; this factory neither launches work in it nor cancels it.
  private final Provider<CoroutineScope> appScopeProvider;

  private AppModule_ProvideLauncherBadgeFactory(Provider<Context> contextProvider,
      Provider<CoroutineScope> appScopeProvider) {
    this.contextProvider = contextProvider;
    this.appScopeProvider = appScopeProvider;
  }

  @Override
  public LauncherBadge get() {
    return provideLauncherBadge(contextProvider.get(), appScopeProvider.get());
  }

  public static AppModule_ProvideLauncherBadgeFactory create(Provider<Context> contextProvider,
      Provider<CoroutineScope> appScopeProvider) {
    return new AppModule_ProvideLauncherBadgeFactory(contextProvider, appScopeProvider);
  }

  // Usable without a factory instance when the caller already has the Context and scope.
  public static LauncherBadge provideLauncherBadge(Context context, CoroutineScope appScope) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideLauncherBadge(context, appScope));
  }
}
