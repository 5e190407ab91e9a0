/*
 * Builds DraftDefaultModelStore objects from a ConfigRepository, an AccountSessionManager, a
 * ChatRepository and a CoroutineScope. create keeps one provider for each. get reads all four in
 * that order and passes them to newInstance, which calls the constructor with the same argument
 * order. The factory caches nothing, so each get yields a separate store.
 */
package com.elderex.client.data.repository;

import com.elderex.client.data.auth.AccountSessionManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class DraftDefaultModelStore_Factory implements Factory<DraftDefaultModelStore> {
  private final Provider<ConfigRepository> configProvider;

  private final Provider<AccountSessionManager> accountsProvider;

  private final Provider<ChatRepository> chatProvider;

  /**
   * Supplies the CoroutineScope handed to the store as its last constructor argument; the store
   * receives whichever scope this provider returns.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private DraftDefaultModelStore_Factory(Provider<ConfigRepository> configProvider,
      Provider<AccountSessionManager> accountsProvider, Provider<ChatRepository> chatProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.configProvider = configProvider;
    this.accountsProvider = accountsProvider;
    this.chatProvider = chatProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public DraftDefaultModelStore get() {
    // All four providers are read on every call, config first and scope last; an exception from
    // any one aborts construction.
    return newInstance(configProvider.get(), accountsProvider.get(), chatProvider.get(), scopeProvider.get());
  }

  public static DraftDefaultModelStore_Factory create(Provider<ConfigRepository> configProvider,
      Provider<AccountSessionManager> accountsProvider, Provider<ChatRepository> chatProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new DraftDefaultModelStore_Factory(configProvider, accountsProvider, chatProvider, scopeProvider);
  }

  public static DraftDefaultModelStore newInstance(ConfigRepository config,
      AccountSessionManager accounts, ChatRepository chat, CoroutineScope scope) {
    return new DraftDefaultModelStore(config, accounts, chat, scope);
  }
}
