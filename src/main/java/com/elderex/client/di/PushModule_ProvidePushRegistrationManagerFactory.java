/*
 * Builds a PushRegistrationManager for Dagger from six inputs: a Context, the PushPlatform, the
 * account session manager, the account API, notification settings and a coroutine scope. get()
 * resolves them in that order and passes them through the static providePushRegistrationManager to
 * PushModule's method. That method calls the PushRegistrationManager constructor with the same
 * arguments in the same order, adding nothing between them.
 */
package com.elderex.client.di;

import android.content.Context;

import com.elderex.client.data.auth.AccountSessionManager;
import com.elderex.client.data.network.AccountApi;
import com.elderex.client.data.repository.NotificationSettings;
import com.elderex.client.notifications.push.PushPlatform;
import com.elderex.client.notifications.push.PushRegistrationManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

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
public final class PushModule_ProvidePushRegistrationManagerFactory implements Factory<PushRegistrationManager> {
  private final Provider<Context> contextProvider;

  // The platform arrives as the interface type; PushModule binds it to FirebasePushPlatform, so
  // the manager receives that implementation.
  private final Provider<PushPlatform> platformProvider;

  private final Provider<AccountSessionManager> accountSessionsProvider;

  private final Provider<AccountApi> apiProvider;

  private final Provider<NotificationSettings> settingsProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private PushModule_ProvidePushRegistrationManagerFactory(Provider<Context> contextProvider,
      Provider<PushPlatform> platformProvider,
      Provider<AccountSessionManager> accountSessionsProvider, Provider<AccountApi> apiProvider,
      Provider<NotificationSettings> settingsProvider, Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.platformProvider = platformProvider;
    this.accountSessionsProvider = accountSessionsProvider;
    this.apiProvider = apiProvider;
    this.settingsProvider = settingsProvider;
    this.scopeProvider = scopeProvider;
  }

  // Left-to-right evaluation resolves context first and scope last; if the platform provider
  // throws, the account, API, settings and scope providers are never asked.
  @Override
  public PushRegistrationManager get() {
    return providePushRegistrationManager(contextProvider.get(), platformProvider.get(), accountSessionsProvider.get(), apiProvider.get(), settingsProvider.get(), scopeProvider.get());
  }

  // The private constructor makes this the only way to build the factory; each provider is stored,
  // none resolved.
  public static PushModule_ProvidePushRegistrationManagerFactory create(Provider<Context> contextProvider,
      Provider<PushPlatform> platformProvider,
      Provider<AccountSessionManager> accountSessionsProvider, Provider<AccountApi> apiProvider,
      Provider<NotificationSettings> settingsProvider, Provider<CoroutineScope> scopeProvider) {
    return new PushModule_ProvidePushRegistrationManagerFactory(contextProvider, platformProvider, accountSessionsProvider, apiProvider, settingsProvider, scopeProvider);
  }

  // Direct entry for code holding all six instances; the null check still applies to the result.
  public static PushRegistrationManager providePushRegistrationManager(Context context,
      PushPlatform platform, AccountSessionManager accountSessions, AccountApi api,
      NotificationSettings settings, CoroutineScope scope) {
    return Preconditions.checkNotNullFromProvides(PushModule.INSTANCE.providePushRegistrationManager(context, platform, accountSessions, api, settings, scope));
  }
}
