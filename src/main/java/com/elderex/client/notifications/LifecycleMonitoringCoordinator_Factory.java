/*
 * Constructs LifecycleMonitoringCoordinator objects from ten providers. create only stores the
 * providers. Each get then reads all ten and passes the values through newInstance to the
 * constructor, so every get call yields a new coordinator. newInstance can also be called directly
 * with ready values, bypassing the providers.
 */
package com.elderex.client.notifications;

import android.content.Context;

import com.elderex.client.data.auth.AccountSessionManager;
import com.elderex.client.data.auth.CredentialStore;
import com.elderex.client.data.network.HermesGatewayClient;
import com.elderex.client.data.progress.SessionRuntimeStore;
import com.elderex.client.data.repository.LifecycleEventRepository;
import com.elderex.client.data.repository.NotificationMonitoringStrategyStore;
import com.elderex.client.data.repository.NotificationSettings;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class LifecycleMonitoringCoordinator_Factory implements Factory<LifecycleMonitoringCoordinator> {
  /**
   * Each field holds a provider rather than a value, so dependencies are resolved only when get
   * runs, not when the factory is created.
   */
  private final Provider<Context> contextProvider;

  private final Provider<NotificationSettings> settingsProvider;

  private final Provider<SessionRuntimeStore> runtimesProvider;

  private final Provider<LifecycleEventRepository> eventsProvider;

  private final Provider<LifecycleNotificationDispatcher> dispatcherProvider;

  private final Provider<NotificationMonitoringStrategyStore> strategyStoreProvider;

  private final Provider<HermesGatewayClient> gatewayClientProvider;

  private final Provider<CredentialStore> credentialsProvider;

  /**
   * The CoroutineScope arrives through a provider like every other dependency; this factory
   * neither creates nor cancels it.
   */
  private final Provider<CoroutineScope> appScopeProvider;

  private final Provider<AccountSessionManager> accountSessionsProvider;

  /**
   * Private, leaving create as the only way to build the factory; it stores the providers and
   * calls none of them.
   */
  private LifecycleMonitoringCoordinator_Factory(Provider<Context> contextProvider,
      Provider<NotificationSettings> settingsProvider,
      Provider<SessionRuntimeStore> runtimesProvider,
      Provider<LifecycleEventRepository> eventsProvider,
      Provider<LifecycleNotificationDispatcher> dispatcherProvider,
      Provider<NotificationMonitoringStrategyStore> strategyStoreProvider,
      Provider<HermesGatewayClient> gatewayClientProvider,
      Provider<CredentialStore> credentialsProvider, Provider<CoroutineScope> appScopeProvider,
      Provider<AccountSessionManager> accountSessionsProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.runtimesProvider = runtimesProvider;
    this.eventsProvider = eventsProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.strategyStoreProvider = strategyStoreProvider;
    this.gatewayClientProvider = gatewayClientProvider;
    this.credentialsProvider = credentialsProvider;
    this.appScopeProvider = appScopeProvider;
    this.accountSessionsProvider = accountSessionsProvider;
  }

  @Override
  public LifecycleMonitoringCoordinator get() {
    // All ten providers are read in constructor order on each call, context first and account
    // sessions last. Nothing is cached, so two get calls build two coordinators even if the
    // providers return shared objects. A throwing provider stops the call before the later
    // providers are read.
    return newInstance(contextProvider.get(), settingsProvider.get(), runtimesProvider.get(), eventsProvider.get(), dispatcherProvider.get(), strategyStoreProvider.get(), gatewayClientProvider.get(), credentialsProvider.get(), appScopeProvider.get(), accountSessionsProvider.get());
  }

  public static LifecycleMonitoringCoordinator_Factory create(Provider<Context> contextProvider,
      Provider<NotificationSettings> settingsProvider,
      Provider<SessionRuntimeStore> runtimesProvider,
      Provider<LifecycleEventRepository> eventsProvider,
      Provider<LifecycleNotificationDispatcher> dispatcherProvider,
      Provider<NotificationMonitoringStrategyStore> strategyStoreProvider,
      Provider<HermesGatewayClient> gatewayClientProvider,
      Provider<CredentialStore> credentialsProvider, Provider<CoroutineScope> appScopeProvider,
      Provider<AccountSessionManager> accountSessionsProvider) {
    return new LifecycleMonitoringCoordinator_Factory(contextProvider, settingsProvider, runtimesProvider, eventsProvider, dispatcherProvider, strategyStoreProvider, gatewayClientProvider, credentialsProvider, appScopeProvider, accountSessionsProvider);
  }

  /**
   * The parameter order here sets the order in which get reads the providers. Adding a dependency
   * therefore means changing the constructor, this method, get, create and the private constructor
   * together. Arguments pass through unchecked, so a null reaches the constructor as is.
   */
  public static LifecycleMonitoringCoordinator newInstance(Context context,
      NotificationSettings settings, SessionRuntimeStore runtimes, LifecycleEventRepository events,
      LifecycleNotificationDispatcher dispatcher,
      NotificationMonitoringStrategyStore strategyStore, HermesGatewayClient gatewayClient,
      CredentialStore credentials, CoroutineScope appScope,
      AccountSessionManager accountSessions) {
    return new LifecycleMonitoringCoordinator(context, settings, runtimes, events, dispatcher, strategyStore, gatewayClient, credentials, appScope, accountSessions);
  }
}
