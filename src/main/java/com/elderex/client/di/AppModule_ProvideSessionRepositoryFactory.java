/*
 * Dagger factory for SessionRepository that gathers seven dependencies (the REST API, gateway
 * client, coroutine scope, account sessions, conversation device store, transcript store and chat
 * file repository) and passes them to AppModule's provideSessionRepository. Callers obtain it
 * through create(), since the constructor is private, and get() then resolves each provider and
 * delegates to the static provideSessionRepository, which holds the null check. The factory keeps
 * no built repository, so sharing one instance depends on the module method or on whatever wraps
 * this factory.
 */
package com.elderex.client.di;

import com.elderex.client.data.auth.AccountSessionManager;
import com.elderex.client.data.auth.ConversationDeviceStore;
import com.elderex.client.data.network.HermesGatewayClient;
import com.elderex.client.data.network.HermesRestApi;
import com.elderex.client.data.repository.ChatFileRepository;
import com.elderex.client.data.repository.SessionRepository;
import com.elderex.client.data.repository.TranscriptStore;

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
public final class AppModule_ProvideSessionRepositoryFactory implements Factory<SessionRepository> {
  // Providers are stored rather than values, so nothing is resolved until get() runs; a dependency
  // with its own scope can still hand back the same object on each call.
  private final Provider<HermesRestApi> restProvider;

  private final Provider<HermesGatewayClient> clientProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<AccountSessionManager> accountSessionsProvider;

  private final Provider<ConversationDeviceStore> conversationDevicesProvider;

  private final Provider<TranscriptStore> transcriptsProvider;

  private final Provider<ChatFileRepository> filesProvider;

  private AppModule_ProvideSessionRepositoryFactory(Provider<HermesRestApi> restProvider,
      Provider<HermesGatewayClient> clientProvider, Provider<CoroutineScope> scopeProvider,
      Provider<AccountSessionManager> accountSessionsProvider,
      Provider<ConversationDeviceStore> conversationDevicesProvider,
      Provider<TranscriptStore> transcriptsProvider, Provider<ChatFileRepository> filesProvider) {
    this.restProvider = restProvider;
    this.clientProvider = clientProvider;
    this.scopeProvider = scopeProvider;
    this.accountSessionsProvider = accountSessionsProvider;
    this.conversationDevicesProvider = conversationDevicesProvider;
    this.transcriptsProvider = transcriptsProvider;
    this.filesProvider = filesProvider;
  }

  // Java evaluates the arguments left to right, so the providers are resolved in declaration
  // order, rest first and files last; if one throws, the later ones are never asked.
  @Override
  public SessionRepository get() {
    return provideSessionRepository(restProvider.get(), clientProvider.get(), scopeProvider.get(), accountSessionsProvider.get(), conversationDevicesProvider.get(), transcriptsProvider.get(), filesProvider.get());
  }

  // Only way to build this factory, as the constructor is private; each argument lands in the
  // field of the same name without being resolved.
  public static AppModule_ProvideSessionRepositoryFactory create(Provider<HermesRestApi> restProvider,
      Provider<HermesGatewayClient> clientProvider, Provider<CoroutineScope> scopeProvider,
      Provider<AccountSessionManager> accountSessionsProvider,
      Provider<ConversationDeviceStore> conversationDevicesProvider,
      Provider<TranscriptStore> transcriptsProvider, Provider<ChatFileRepository> filesProvider) {
    return new AppModule_ProvideSessionRepositoryFactory(restProvider, clientProvider, scopeProvider, accountSessionsProvider, conversationDevicesProvider, transcriptsProvider, filesProvider);
  }

  // Takes already resolved values, so code holding the instances can build a repository without
  // Provider wrappers; two calls mean two module calls and possibly two repositories.
  public static SessionRepository provideSessionRepository(HermesRestApi rest,
      HermesGatewayClient client, CoroutineScope scope, AccountSessionManager accountSessions,
      ConversationDeviceStore conversationDevices, TranscriptStore transcripts,
      ChatFileRepository files) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSessionRepository(rest, client, scope, accountSessions, conversationDevices, transcripts, files));
  }
}
