/*
 * Fills ten dependency fields of a MainActivity from providers captured when the injector is
 * built. create builds the injector, and injectMembers then resolves every provider in turn and
 * passes each result to a static setter that assigns the matching field on the activity. No
 * dependency here is wrapped in a Lazy, so all ten are resolved during the injectMembers call,
 * before the activity reads its fields. Each setter can also be called alone to replace a single
 * field.
 */
package com.elderex.client;

import com.elderex.client.data.auth.AccountSessionManager;
import com.elderex.client.data.feedback.FeedbackReporter;
import com.elderex.client.data.repository.ChatMediaRepository;
import com.elderex.client.data.repository.ChatRepository;
import com.elderex.client.data.repository.ProfileIdentityStore;
import com.elderex.client.data.repository.ProfileManager;
import com.elderex.client.data.repository.SettingsStore;
import com.elderex.client.share.PendingShareStore;
import com.elderex.client.ui.localization.AppLanguageProvider;
import com.elderex.client.ui.startup.ForegroundRecoveryCoordinator;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Each provider field is final and is set once by the constructor; the injector never replaces a
   * provider.
   */
  private final Provider<AccountSessionManager> accountSessionsProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<ProfileManager> profileManagerProvider;

  private final Provider<ProfileIdentityStore> profileIdentityStoreProvider;

  private final Provider<ChatRepository> chatProvider;

  private final Provider<PendingShareStore> pendingShareProvider;

  private final Provider<AppLanguageProvider> languagesProvider;

  private final Provider<ForegroundRecoveryCoordinator> foregroundRecoveryProvider;

  private final Provider<FeedbackReporter> feedbackReporterProvider;

  private final Provider<ChatMediaRepository> chatMediaProvider;

  /**
   * Private, so only create builds the injector; the constructor just stores the providers and
   * resolves none of them.
   */
  private MainActivity_MembersInjector(Provider<AccountSessionManager> accountSessionsProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<ProfileIdentityStore> profileIdentityStoreProvider,
      Provider<ChatRepository> chatProvider, Provider<PendingShareStore> pendingShareProvider,
      Provider<AppLanguageProvider> languagesProvider,
      Provider<ForegroundRecoveryCoordinator> foregroundRecoveryProvider,
      Provider<FeedbackReporter> feedbackReporterProvider,
      Provider<ChatMediaRepository> chatMediaProvider) {
    this.accountSessionsProvider = accountSessionsProvider;
    this.settingsStoreProvider = settingsStoreProvider;
    this.profileManagerProvider = profileManagerProvider;
    this.profileIdentityStoreProvider = profileIdentityStoreProvider;
    this.chatProvider = chatProvider;
    this.pendingShareProvider = pendingShareProvider;
    this.languagesProvider = languagesProvider;
    this.foregroundRecoveryProvider = foregroundRecoveryProvider;
    this.feedbackReporterProvider = feedbackReporterProvider;
    this.chatMediaProvider = chatMediaProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectAccountSessions(instance, accountSessionsProvider.get());
    injectSettingsStore(instance, settingsStoreProvider.get());
    injectProfileManager(instance, profileManagerProvider.get());
    injectProfileIdentityStore(instance, profileIdentityStoreProvider.get());
    injectChat(instance, chatProvider.get());
    injectPendingShare(instance, pendingShareProvider.get());
    injectLanguages(instance, languagesProvider.get());
    injectForegroundRecovery(instance, foregroundRecoveryProvider.get());
    injectFeedbackReporter(instance, feedbackReporterProvider.get());
    injectChatMedia(instance, chatMediaProvider.get());
  }

  /**
   * The injector returned here can serve many activities, because injectMembers calls get again
   * for each instance; whether that returns a shared or a fresh object depends on each provider.
   */
  public static MembersInjector<MainActivity> create(
      Provider<AccountSessionManager> accountSessionsProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<ProfileManager> profileManagerProvider,
      Provider<ProfileIdentityStore> profileIdentityStoreProvider,
      Provider<ChatRepository> chatProvider, Provider<PendingShareStore> pendingShareProvider,
      Provider<AppLanguageProvider> languagesProvider,
      Provider<ForegroundRecoveryCoordinator> foregroundRecoveryProvider,
      Provider<FeedbackReporter> feedbackReporterProvider,
      Provider<ChatMediaRepository> chatMediaProvider) {
    return new MainActivity_MembersInjector(accountSessionsProvider, settingsStoreProvider, profileManagerProvider, profileIdentityStoreProvider, chatProvider, pendingShareProvider, languagesProvider, foregroundRecoveryProvider, feedbackReporterProvider, chatMediaProvider);
  }

  /**
   * Direct field write with no checks, and a second call replaces the earlier value; the other
   * setters follow the same pattern.
   */
  public static void injectAccountSessions(MainActivity instance,
      AccountSessionManager accountSessions) {
    instance.accountSessions = accountSessions;
  }

  public static void injectSettingsStore(MainActivity instance, SettingsStore settingsStore) {
    instance.settingsStore = settingsStore;
  }

  public static void injectProfileManager(MainActivity instance, ProfileManager profileManager) {
    instance.profileManager = profileManager;
  }

  public static void injectProfileIdentityStore(MainActivity instance,
      ProfileIdentityStore profileIdentityStore) {
    instance.profileIdentityStore = profileIdentityStore;
  }

  public static void injectChat(MainActivity instance, ChatRepository chat) {
    instance.chat = chat;
  }

  public static void injectPendingShare(MainActivity instance, PendingShareStore pendingShare) {
    instance.pendingShare = pendingShare;
  }

  public static void injectLanguages(MainActivity instance, AppLanguageProvider languages) {
    instance.languages = languages;
  }

  public static void injectForegroundRecovery(MainActivity instance,
      ForegroundRecoveryCoordinator foregroundRecovery) {
    instance.foregroundRecovery = foregroundRecovery;
  }

  public static void injectFeedbackReporter(MainActivity instance,
      FeedbackReporter feedbackReporter) {
    instance.feedbackReporter = feedbackReporter;
  }

  /**
   * Last setter in the chain; a new dependency needs a field, a constructor and create parameter,
   * a get call in injectMembers, and a setter of this shape.
   */
  public static void injectChatMedia(MainActivity instance, ChatMediaRepository chatMedia) {
    instance.chatMedia = chatMedia;
  }
}
