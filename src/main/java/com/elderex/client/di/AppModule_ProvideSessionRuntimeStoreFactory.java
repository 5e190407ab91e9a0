/*
 * Produces a SessionRuntimeStore for Dagger from eight inputs: chat repository, coroutine scope,
 * profile manager, read store, phase store, session repository, chat media repository and account
 * session manager. get() resolves every provider and forwards the values to AppModule's
 * provideSessionRuntimeStore through the static method of the same name, which adds the null
 * check. Read store, phase store and session repository are the same types that the neighbouring
 * AppModule factories build. No built store is held, so each get() calls the module method again.
 */
package com.elderex.client.di;

import com.elderex.client.data.auth.AccountSessionManager;
import com.elderex.client.data.progress.SessionRuntimeStore;
import com.elderex.client.data.repository.ChatMediaRepository;
import com.elderex.client.data.repository.ChatRepository;
import com.elderex.client.data.repository.ProfileManager;
import com.elderex.client.data.repository.SessionPhaseStore;
import com.elderex.client.data.repository.SessionReadStore;
import com.elderex.client.data.repository.SessionRepository;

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
public final class AppModule_ProvideSessionRuntimeStoreFactory implements Factory<SessionRuntimeStore> {
  // Held as providers rather than values, so none of the eight dependencies is touched until the
  // first get().
  private final Provider<ChatRepository> chatProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<ProfileManager> profilesProvider;

  private final Provider<SessionReadStore> readStoreProvider;

  private final Provider<SessionPhaseStore> phaseStoreProvider;

  private final Provider<SessionRepository> sessionsProvider;

  private final Provider<ChatMediaRepository> mediaProvider;

  private final Provider<AccountSessionManager> accountSessionsProvider;

  private AppModule_ProvideSessionRuntimeStoreFactory(Provider<ChatRepository> chatProvider,
      Provider<CoroutineScope> scopeProvider, Provider<ProfileManager> profilesProvider,
      Provider<SessionReadStore> readStoreProvider, Provider<SessionPhaseStore> phaseStoreProvider,
      Provider<SessionRepository> sessionsProvider, Provider<ChatMediaRepository> mediaProvider,
      Provider<AccountSessionManager> accountSessionsProvider) {
    this.chatProvider = chatProvider;
    this.scopeProvider = scopeProvider;
    this.profilesProvider = profilesProvider;
    this.readStoreProvider = readStoreProvider;
    this.phaseStoreProvider = phaseStoreProvider;
    this.sessionsProvider = sessionsProvider;
    this.mediaProvider = mediaProvider;
    this.accountSessionsProvider = accountSessionsProvider;
  }

  // Arguments are evaluated left to right, so chat is resolved first and accountSessions last; a
  // provider that throws stops every one after it from being asked.
  @Override
  public SessionRuntimeStore get() {
    return provideSessionRuntimeStore(chatProvider.get(), scopeProvider.get(), profilesProvider.get(), readStoreProvider.get(), phaseStoreProvider.get(), sessionsProvider.get(), mediaProvider.get(), accountSessionsProvider.get());
  }

  // Only route to an instance, the constructor being private; arguments map by position onto the
  // eight fields.
  public static AppModule_ProvideSessionRuntimeStoreFactory create(Provider<ChatRepository> chatProvider,
      Provider<CoroutineScope> scopeProvider, Provider<ProfileManager> profilesProvider,
      Provider<SessionReadStore> readStoreProvider, Provider<SessionPhaseStore> phaseStoreProvider,
      Provider<SessionRepository> sessionsProvider, Provider<ChatMediaRepository> mediaProvider,
      Provider<AccountSessionManager> accountSessionsProvider) {
    return new AppModule_ProvideSessionRuntimeStoreFactory(chatProvider, scopeProvider, profilesProvider, readStoreProvider, phaseStoreProvider, sessionsProvider, mediaProvider, accountSessionsProvider);
  }

  // Parameter order here fixes the order in which get() must pass values, and the module method
  // receives them unchanged.
  public static SessionRuntimeStore provideSessionRuntimeStore(ChatRepository chat,
      CoroutineScope scope, ProfileManager profiles, SessionReadStore readStore,
      SessionPhaseStore phaseStore, SessionRepository sessions, ChatMediaRepository media,
      AccountSessionManager accountSessions) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSessionRuntimeStore(chat, scope, profiles, readStore, phaseStore, sessions, media, accountSessions));
  }
}
