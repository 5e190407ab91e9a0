/*
 * Assembles a GatewayHealthMonitor from the REST API, connectivity checker, gateway client,
 * coroutine scope, routed-REST recovery signal, connection diagnostics and account session
 * manager. create() stores seven providers; get() resolves them in field order and passes the
 * values to provideGatewayHealthMonitor, which forwards to AppModule.INSTANCE and throws
 * NullPointerException on a null result. No provider is touched until get() runs, so a binding
 * that fails surfaces there, not at create().
 */
package com.elderex.client.di;

import com.elderex.client.data.auth.AccountSessionManager;
import com.elderex.client.data.network.ConnectionDiagnostics;
import com.elderex.client.data.network.ConnectivityChecker;
import com.elderex.client.data.network.GatewayHealthMonitor;
import com.elderex.client.data.network.HermesGatewayClient;
import com.elderex.client.data.network.HermesRestApi;
import com.elderex.client.data.network.RoutedRestRecoverySignal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

/**
 * Wires seven dependencies into one monitor; every get() resolves all of them, so an expensive or
 * unscoped dependency is rebuilt per call.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class AppModule_ProvideGatewayHealthMonitorFactory implements Factory<GatewayHealthMonitor> {
  private final Provider<HermesRestApi> apiProvider;

  private final Provider<ConnectivityChecker> connectivityProvider;

  private final Provider<HermesGatewayClient> clientProvider;

  // The scope arrives from the component like any other binding; this factory neither creates nor
  // cancels it.
  private final Provider<CoroutineScope> scopeProvider;

  // The REST API factory also takes a Provider of RoutedRestRecoverySignal; whether the two
  // receive one shared instance depends on how that binding is scoped.
  private final Provider<RoutedRestRecoverySignal> routedRestRecoverySignalProvider;

  private final Provider<ConnectionDiagnostics> diagnosticsProvider;

  private final Provider<AccountSessionManager> accountSessionsProvider;

  private AppModule_ProvideGatewayHealthMonitorFactory(Provider<HermesRestApi> apiProvider,
      Provider<ConnectivityChecker> connectivityProvider,
      Provider<HermesGatewayClient> clientProvider, Provider<CoroutineScope> scopeProvider,
      Provider<RoutedRestRecoverySignal> routedRestRecoverySignalProvider,
      Provider<ConnectionDiagnostics> diagnosticsProvider,
      Provider<AccountSessionManager> accountSessionsProvider) {
    this.apiProvider = apiProvider;
    this.connectivityProvider = connectivityProvider;
    this.clientProvider = clientProvider;
    this.scopeProvider = scopeProvider;
    this.routedRestRecoverySignalProvider = routedRestRecoverySignalProvider;
    this.diagnosticsProvider = diagnosticsProvider;
    this.accountSessionsProvider = accountSessionsProvider;
  }

  @Override
  public GatewayHealthMonitor get() {
    // Java evaluates these arguments left to right, so provider side effects or failures occur in
    // this order; a throw from one leaves the later providers unresolved.
    return provideGatewayHealthMonitor(apiProvider.get(), connectivityProvider.get(), clientProvider.get(), scopeProvider.get(), routedRestRecoverySignalProvider.get(), diagnosticsProvider.get(), accountSessionsProvider.get());
  }

  public static AppModule_ProvideGatewayHealthMonitorFactory create(
      Provider<HermesRestApi> apiProvider, Provider<ConnectivityChecker> connectivityProvider,
      Provider<HermesGatewayClient> clientProvider, Provider<CoroutineScope> scopeProvider,
      Provider<RoutedRestRecoverySignal> routedRestRecoverySignalProvider,
      Provider<ConnectionDiagnostics> diagnosticsProvider,
      Provider<AccountSessionManager> accountSessionsProvider) {
    return new AppModule_ProvideGatewayHealthMonitorFactory(apiProvider, connectivityProvider, clientProvider, scopeProvider, routedRestRecoverySignalProvider, diagnosticsProvider, accountSessionsProvider);
  }

  // All seven parameter types are distinct, so a reordering in AppModule fails to compile here
  // rather than silently swapping values.
  public static GatewayHealthMonitor provideGatewayHealthMonitor(HermesRestApi api,
      ConnectivityChecker connectivity, HermesGatewayClient client, CoroutineScope scope,
      RoutedRestRecoverySignal routedRestRecoverySignal, ConnectionDiagnostics diagnostics,
      AccountSessionManager accountSessions) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideGatewayHealthMonitor(api, connectivity, client, scope, routedRestRecoverySignal, diagnostics, accountSessions));
  }
}
