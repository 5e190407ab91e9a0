/*
 * Builds InstanceModelPreferences objects from a HermesRestApi, an AccountSessionManager and an
 * AccountApi. create keeps the three providers. get reads each once and forwards them to
 * newInstance, which calls the constructor as rest, sessions, api.
 */
package com.elderex.client.data.repository;

import com.elderex.client.data.auth.AccountSessionManager;
import com.elderex.client.data.network.AccountApi;
import com.elderex.client.data.network.HermesRestApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class InstanceModelPreferences_Factory implements Factory<InstanceModelPreferences> {
  private final Provider<HermesRestApi> restProvider;

  private final Provider<AccountSessionManager> sessionsProvider;

  /**
   * Supplies the AccountApi passed as the third constructor argument, distinct from the
   * HermesRestApi passed first.
   */
  private final Provider<AccountApi> apiProvider;

  private InstanceModelPreferences_Factory(Provider<HermesRestApi> restProvider,
      Provider<AccountSessionManager> sessionsProvider, Provider<AccountApi> apiProvider) {
    this.restProvider = restProvider;
    this.sessionsProvider = sessionsProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public InstanceModelPreferences get() {
    // Each call reads all three providers afresh and returns a new preferences object.
    return newInstance(restProvider.get(), sessionsProvider.get(), apiProvider.get());
  }

  public static InstanceModelPreferences_Factory create(Provider<HermesRestApi> restProvider,
      Provider<AccountSessionManager> sessionsProvider, Provider<AccountApi> apiProvider) {
    return new InstanceModelPreferences_Factory(restProvider, sessionsProvider, apiProvider);
  }

  public static InstanceModelPreferences newInstance(HermesRestApi rest,
      AccountSessionManager sessions, AccountApi api) {
    return new InstanceModelPreferences(rest, sessions, api);
  }
}
