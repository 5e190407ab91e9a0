/*
 * Supplies SearchViewModel instances for Dagger. create captures eight providers: saved state,
 * sessions, profile manager, project preferences, pins, recent searches, account sessions and
 * chat. Each get call fetches one value from every provider in that order and passes them to
 * newInstance, which constructs a new SearchViewModel. newInstance can also be called directly
 * with ready values.
 */
package com.elderex.client.ui.sessions;

import androidx.lifecycle.SavedStateHandle;

import com.elderex.client.data.auth.AccountSessionManager;
import com.elderex.client.data.repository.ChatRepository;
import com.elderex.client.data.repository.PinStore;
import com.elderex.client.data.repository.ProfileManager;
import com.elderex.client.data.repository.ProjectPrefsStore;
import com.elderex.client.data.repository.RecentSearchesStore;
import com.elderex.client.data.repository.SessionRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  /**
   * Each provider field is final and is read only inside get, so the factory holds no dependency
   * values between calls.
   */
  private final Provider<SavedStateHandle> savedStateProvider;

  private final Provider<SessionRepository> sessionsProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<ProjectPrefsStore> projectPrefsProvider;

  private final Provider<PinStore> pinStoreProvider;

  private final Provider<RecentSearchesStore> recentStoreProvider;

  private final Provider<AccountSessionManager> accountSessionsProvider;

  private final Provider<ChatRepository> chatProvider;

  /**
   * Private, so construction goes through create; the argument order here is the same as in create
   * and newInstance.
   */
  private SearchViewModel_Factory(Provider<SavedStateHandle> savedStateProvider,
      Provider<SessionRepository> sessionsProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<ProjectPrefsStore> projectPrefsProvider, Provider<PinStore> pinStoreProvider,
      Provider<RecentSearchesStore> recentStoreProvider,
      Provider<AccountSessionManager> accountSessionsProvider, Provider<ChatRepository> chatProvider) {
    this.savedStateProvider = savedStateProvider;
    this.sessionsProvider = sessionsProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.projectPrefsProvider = projectPrefsProvider;
    this.pinStoreProvider = pinStoreProvider;
    this.recentStoreProvider = recentStoreProvider;
    this.accountSessionsProvider = accountSessionsProvider;
    this.chatProvider = chatProvider;
  }

  @Override
  public SearchViewModel get() {
    // The eight provider calls run left to right before the constructor. If, for example, the pin
    // store provider throws, the first four values are already fetched, the last three providers
    // are never called, and no view model is built.
    return newInstance(savedStateProvider.get(), sessionsProvider.get(), profileManagerProvider.get(), projectPrefsProvider.get(), pinStoreProvider.get(), recentStoreProvider.get(), accountSessionsProvider.get(), chatProvider.get());
  }

  public static SearchViewModel_Factory create(Provider<SavedStateHandle> savedStateProvider,
      Provider<SessionRepository> sessionsProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<ProjectPrefsStore> projectPrefsProvider, Provider<PinStore> pinStoreProvider,
      Provider<RecentSearchesStore> recentStoreProvider,
      Provider<AccountSessionManager> accountSessionsProvider, Provider<ChatRepository> chatProvider) {
    return new SearchViewModel_Factory(savedStateProvider, sessionsProvider, profileManagerProvider, projectPrefsProvider, pinStoreProvider, recentStoreProvider, accountSessionsProvider, chatProvider);
  }

  /**
   * Passes each argument to the constructor unchanged, with no null checks, so the view model's
   * constructor sees exactly what the caller gave.
   */
  public static SearchViewModel newInstance(SavedStateHandle savedState, SessionRepository sessions,
      ProfileManager profileManager, ProjectPrefsStore projectPrefs, PinStore pinStore,
      RecentSearchesStore recentStore, AccountSessionManager accountSessions, ChatRepository chat) {
    return new SearchViewModel(savedState, sessions, profileManager, projectPrefs, pinStore, recentStore, accountSessions, chat);
  }
}
