/*
 * Builds RelayLifecycleEventsSource objects from a HermesRestApi and an AccountSessionManager.
 * create stores both providers. get reads them and passes the results to newInstance, which calls
 * the constructor with rest first and account sessions second.
 */
package com.elderex.client.data.network;

import com.elderex.client.data.auth.AccountSessionManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RelayLifecycleEventsSource_Factory implements Factory<RelayLifecycleEventsSource> {
  private final Provider<HermesRestApi> restProvider;

  private final Provider<AccountSessionManager> accountSessionsProvider;

  private RelayLifecycleEventsSource_Factory(Provider<HermesRestApi> restProvider,
      Provider<AccountSessionManager> accountSessionsProvider) {
    this.restProvider = restProvider;
    this.accountSessionsProvider = accountSessionsProvider;
  }

  @Override
  public RelayLifecycleEventsSource get() {
    // Every call produces a new source; any sharing of the rest API or session manager comes only
    // from what the providers return.
    return newInstance(restProvider.get(), accountSessionsProvider.get());
  }

  public static RelayLifecycleEventsSource_Factory create(Provider<HermesRestApi> restProvider,
      Provider<AccountSessionManager> accountSessionsProvider) {
    return new RelayLifecycleEventsSource_Factory(restProvider, accountSessionsProvider);
  }

  public static RelayLifecycleEventsSource newInstance(HermesRestApi rest,
      AccountSessionManager accountSessions) {
    return new RelayLifecycleEventsSource(rest, accountSessions);
  }
}
