/*
 * Builds AccountDevicesViewModel instances from six providers held by the factory. create stores
 * the providers through the private constructor. Each get asks every provider for a value and
 * passes the six results to newInstance, which calls the view-model constructor. newInstance can
 * also be called directly with ready values, skipping the providers.
 */
package com.elderex.client.ui.account;

import com.elderex.client.data.auth.AccountClock;
import com.elderex.client.data.auth.AccountSessionManager;
import com.elderex.client.data.auth.AccountSessionStore;
import com.elderex.client.data.auth.CredentialStore;
import com.elderex.client.data.network.AccountApi;
import com.elderex.client.data.repository.ChatRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class AccountDevicesViewModel_Factory implements Factory<AccountDevicesViewModel> {
  // Providers are kept instead of values, so nothing is resolved until get runs, and every get
  // resolves all six again.
  private final Provider<AccountApi> apiProvider;

  private final Provider<AccountSessionStore> storeProvider;

  private final Provider<AccountSessionManager> sessionsProvider;

  private final Provider<CredentialStore> legacyCredentialsProvider;

  private final Provider<ChatRepository> chatProvider;

  private final Provider<AccountClock> clockProvider;

  // Private, so instances come only through create.
  private AccountDevicesViewModel_Factory(Provider<AccountApi> apiProvider,
      Provider<AccountSessionStore> storeProvider,
      Provider<AccountSessionManager> sessionsProvider,
      Provider<CredentialStore> legacyCredentialsProvider, Provider<ChatRepository> chatProvider,
      Provider<AccountClock> clockProvider) {
    this.apiProvider = apiProvider;
    this.storeProvider = storeProvider;
    this.sessionsProvider = sessionsProvider;
    this.legacyCredentialsProvider = legacyCredentialsProvider;
    this.chatProvider = chatProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public AccountDevicesViewModel get() {
    // Arguments are evaluated left to right; if one provider's get throws, the providers after it
    // are never called and no view model is built.
    return newInstance(apiProvider.get(), storeProvider.get(), sessionsProvider.get(), legacyCredentialsProvider.get(), chatProvider.get(), clockProvider.get());
  }

  public static AccountDevicesViewModel_Factory create(Provider<AccountApi> apiProvider,
      Provider<AccountSessionStore> storeProvider,
      Provider<AccountSessionManager> sessionsProvider,
      Provider<CredentialStore> legacyCredentialsProvider, Provider<ChatRepository> chatProvider,
      Provider<AccountClock> clockProvider) {
    return new AccountDevicesViewModel_Factory(apiProvider, storeProvider, sessionsProvider, legacyCredentialsProvider, chatProvider, clockProvider);
  }

  // Parameter order must match both the constructor's and the order used in get; a new dependency
  // needs the same slot in the fields, constructor, create, get and here.
  public static AccountDevicesViewModel newInstance(AccountApi api, AccountSessionStore store,
      AccountSessionManager sessions, CredentialStore legacyCredentials, ChatRepository chat,
      AccountClock clock) {
    return new AccountDevicesViewModel(api, store, sessions, legacyCredentials, chat, clock);
  }
}
