/*
 * Builds SessionsViewModel instances by taking fourteen dependencies from injected providers and
 * passing them, in a fixed order, to its constructor. A caller first gets the factory through
 * create(), which stores the providers. Each later get() asks every provider for a value at that
 * moment and hands the results to newInstance(). The providers are held for the factory's whole
 * lifetime and never replaced, so one factory can build many view models.
 */
package com.elderex.client.ui.sessions;

import com.elderex.client.data.auth.AccountSessionManager;
import com.elderex.client.data.progress.SessionRuntimeStore;
import com.elderex.client.data.repository.ChatRepository;
import com.elderex.client.data.repository.DraftSnapshot;
import com.elderex.client.data.repository.PinStore;
import com.elderex.client.data.repository.ProfileManager;
import com.elderex.client.data.repository.ProjectCatalog;
import com.elderex.client.data.repository.ProjectPrefsStore;
import com.elderex.client.data.repository.ProjectsRepository;
import com.elderex.client.data.repository.SessionRepository;
import com.elderex.client.data.repository.ToolsRepository;
import com.elderex.client.data.repository.UnsentSnapshot;
import com.elderex.client.data.repository.ViewModeStore;
import com.elderex.client.share.PendingShareStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Acts as a Provider of SessionsViewModel, so it can be passed wherever a provider of that type is
 * expected.
 */
public final class SessionsViewModel_Factory implements Factory<SessionsViewModel> {
  /**
   * Each provider field is read only inside get(), so no provider is consulted until a view model
   * is actually built.
   */
  private final Provider<SessionRepository> sessionsProvider;

  private final Provider<ChatRepository> chatProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<PinStore> pinStoreProvider;

  private final Provider<ViewModeStore> viewModeStoreProvider;

  private final Provider<SessionRuntimeStore> runtimeStoreProvider;

  private final Provider<ToolsRepository> toolsProvider;

  private final Provider<ProjectPrefsStore> projectPrefsProvider;

  private final Provider<ProjectsRepository> projectsRepoProvider;

  private final Provider<ProjectCatalog> projectCatalogProvider;

  private final Provider<DraftSnapshot> draftStoreProvider;

  private final Provider<UnsentSnapshot> unsentStoreProvider;

  private final Provider<AccountSessionManager> accountSessionsProvider;

  private final Provider<PendingShareStore> pendingShareStoreProvider;

  /**
   * Private, so the only way to get a factory is create(). No argument is checked, so a null
   * provider is accepted here and only fails with a NullPointerException when get() calls it.
   */
  private SessionsViewModel_Factory(Provider<SessionRepository> sessionsProvider,
      Provider<ChatRepository> chatProvider, Provider<ProfileManager> profileManagerProvider,
      Provider<PinStore> pinStoreProvider, Provider<ViewModeStore> viewModeStoreProvider,
      Provider<SessionRuntimeStore> runtimeStoreProvider, Provider<ToolsRepository> toolsProvider,
      Provider<ProjectPrefsStore> projectPrefsProvider,
      Provider<ProjectsRepository> projectsRepoProvider,
      Provider<ProjectCatalog> projectCatalogProvider,
      Provider<DraftSnapshot> draftStoreProvider, Provider<UnsentSnapshot> unsentStoreProvider,
      Provider<AccountSessionManager> accountSessionsProvider,
      Provider<PendingShareStore> pendingShareStoreProvider) {
    this.sessionsProvider = sessionsProvider;
    this.chatProvider = chatProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.pinStoreProvider = pinStoreProvider;
    this.viewModeStoreProvider = viewModeStoreProvider;
    this.runtimeStoreProvider = runtimeStoreProvider;
    this.toolsProvider = toolsProvider;
    this.projectPrefsProvider = projectPrefsProvider;
    this.projectsRepoProvider = projectsRepoProvider;
    this.projectCatalogProvider = projectCatalogProvider;
    this.draftStoreProvider = draftStoreProvider;
    this.unsentStoreProvider = unsentStoreProvider;
    this.accountSessionsProvider = accountSessionsProvider;
    this.pendingShareStoreProvider = pendingShareStoreProvider;
  }

  @Override
  public SessionsViewModel get() {
    // Java evaluates arguments left to right, so the providers are called once each, in the order
    // listed, on every get(). Every call returns a new SessionsViewModel. Whether the dependencies
    // inside it are shared between view models depends on how each provider is bound.
    return newInstance(sessionsProvider.get(), chatProvider.get(), profileManagerProvider.get(), pinStoreProvider.get(), viewModeStoreProvider.get(), runtimeStoreProvider.get(), toolsProvider.get(), projectPrefsProvider.get(), projectsRepoProvider.get(), projectCatalogProvider.get(), draftStoreProvider.get(), unsentStoreProvider.get(), accountSessionsProvider.get(), pendingShareStoreProvider.get());
  }

  /**
   * Returns a new factory on every call, with no caching and no validation. The providers are kept
   * exactly as given.
   */
  public static SessionsViewModel_Factory create(
      Provider<SessionRepository> sessionsProvider, Provider<ChatRepository> chatProvider,
      Provider<ProfileManager> profileManagerProvider, Provider<PinStore> pinStoreProvider,
      Provider<ViewModeStore> viewModeStoreProvider,
      Provider<SessionRuntimeStore> runtimeStoreProvider, Provider<ToolsRepository> toolsProvider,
      Provider<ProjectPrefsStore> projectPrefsProvider,
      Provider<ProjectsRepository> projectsRepoProvider,
      Provider<ProjectCatalog> projectCatalogProvider,
      Provider<DraftSnapshot> draftStoreProvider, Provider<UnsentSnapshot> unsentStoreProvider,
      Provider<AccountSessionManager> accountSessionsProvider,
      Provider<PendingShareStore> pendingShareStoreProvider) {
    return new SessionsViewModel_Factory(sessionsProvider, chatProvider, profileManagerProvider, pinStoreProvider, viewModeStoreProvider, runtimeStoreProvider, toolsProvider, projectPrefsProvider, projectsRepoProvider, projectCatalogProvider, draftStoreProvider, unsentStoreProvider, accountSessionsProvider, pendingShareStoreProvider);
  }

  /**
   * Builds the view model directly from ready instances, for callers that already hold the
   * dependencies rather than providers. get() goes through this method too, so both paths
   * construct the object the same way.
   */
  public static SessionsViewModel newInstance(SessionRepository sessions, ChatRepository chat,
      ProfileManager profileManager, PinStore pinStore, ViewModeStore viewModeStore,
      SessionRuntimeStore runtimeStore, ToolsRepository tools, ProjectPrefsStore projectPrefs,
      ProjectsRepository projectsRepo, ProjectCatalog projectCatalog, DraftSnapshot draftStore,
      UnsentSnapshot unsentStore, AccountSessionManager accountSessions,
      PendingShareStore pendingShareStore) {
    // The argument order here must follow SessionsViewModel's constructor. The draftStore and
    // unsentStore values are snapshot types, not store types, and are passed through unchanged.
    return new SessionsViewModel(sessions, chat, profileManager, pinStore, viewModeStore, runtimeStore, tools, projectPrefs, projectsRepo, projectCatalog, draftStore, unsentStore, accountSessions, pendingShareStore);
  }
}
