/*
 * Builds ChatFileRepository objects from a Context, a HermesRestApi and an AccountSessionManager.
 * create keeps the three providers. get pulls one value from each and hands them to newInstance,
 * which calls the repository constructor in that same order. Nothing is cached between calls.
 */
package com.elderex.client.data.repository;

import android.content.Context;

import com.elderex.client.data.auth.AccountSessionManager;
import com.elderex.client.data.network.HermesRestApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ChatFileRepository_Factory implements Factory<ChatFileRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<HermesRestApi> restProvider;

  /**
   * Supplies the third constructor argument, the AccountSessionManager passed as accounts.
   */
  private final Provider<AccountSessionManager> accountsProvider;

  private ChatFileRepository_Factory(Provider<Context> contextProvider,
      Provider<HermesRestApi> restProvider, Provider<AccountSessionManager> accountsProvider) {
    this.contextProvider = contextProvider;
    this.restProvider = restProvider;
    this.accountsProvider = accountsProvider;
  }

  @Override
  public ChatFileRepository get() {
    // Context is read first, then the rest API, then accounts; a throwing provider stops
    // construction before later ones are read.
    return newInstance(contextProvider.get(), restProvider.get(), accountsProvider.get());
  }

  public static ChatFileRepository_Factory create(Provider<Context> contextProvider,
      Provider<HermesRestApi> restProvider, Provider<AccountSessionManager> accountsProvider) {
    return new ChatFileRepository_Factory(contextProvider, restProvider, accountsProvider);
  }

  public static ChatFileRepository newInstance(Context context, HermesRestApi rest,
      AccountSessionManager accounts) {
    return new ChatFileRepository(context, rest, accounts);
  }
}
