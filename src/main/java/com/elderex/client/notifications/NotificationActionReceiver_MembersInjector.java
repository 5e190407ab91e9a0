/*
 * Fills five dependency fields on an existing NotificationActionReceiver. injectMembers pulls one
 * value from each stored provider and passes it to the matching static method, which assigns the
 * field directly. Those static methods can also be called alone to set a single field.
 */
package com.elderex.client.notifications;

import com.elderex.client.data.auth.AccountSessionManager;
import com.elderex.client.data.progress.SessionRuntimeStore;
import com.elderex.client.data.repository.ChatRepository;
import com.elderex.client.ui.localization.AppLanguageProvider;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class NotificationActionReceiver_MembersInjector implements MembersInjector<NotificationActionReceiver> {
  /**
   * Providers are kept rather than values, so each injectMembers call asks them again. Separate
   * receivers may therefore get separate objects, depending on how each provider is bound.
   */
  private final Provider<ChatRepository> chatProvider;

  private final Provider<SessionRuntimeStore> runtimesProvider;

  private final Provider<SessionNotificationCoordinator> notificationsProvider;

  private final Provider<AccountSessionManager> accountSessionsProvider;

  private final Provider<AppLanguageProvider> languagesProvider;

  private NotificationActionReceiver_MembersInjector(Provider<ChatRepository> chatProvider,
      Provider<SessionRuntimeStore> runtimesProvider,
      Provider<SessionNotificationCoordinator> notificationsProvider,
      Provider<AccountSessionManager> accountSessionsProvider,
      Provider<AppLanguageProvider> languagesProvider) {
    this.chatProvider = chatProvider;
    this.runtimesProvider = runtimesProvider;
    this.notificationsProvider = notificationsProvider;
    this.accountSessionsProvider = accountSessionsProvider;
    this.languagesProvider = languagesProvider;
  }

  @Override
  public void injectMembers(NotificationActionReceiver instance) {
    // Fields are set in the order chat, runtimes, notifications, account sessions, languages, each
    // value fetched just before its write. A throwing provider leaves the fields after it
    // unassigned on this instance.
    injectChat(instance, chatProvider.get());
    injectRuntimes(instance, runtimesProvider.get());
    injectNotifications(instance, notificationsProvider.get());
    injectAccountSessions(instance, accountSessionsProvider.get());
    injectLanguages(instance, languagesProvider.get());
  }

  /**
   * Only stores the providers; none is called until injectMembers runs.
   */
  public static MembersInjector<NotificationActionReceiver> create(
      Provider<ChatRepository> chatProvider, Provider<SessionRuntimeStore> runtimesProvider,
      Provider<SessionNotificationCoordinator> notificationsProvider,
      Provider<AccountSessionManager> accountSessionsProvider,
      Provider<AppLanguageProvider> languagesProvider) {
    return new NotificationActionReceiver_MembersInjector(chatProvider, runtimesProvider, notificationsProvider, accountSessionsProvider, languagesProvider);
  }

  public static void injectChat(NotificationActionReceiver instance, ChatRepository chat) {
    // Plain assignment with no null check, so a provider returning null leaves the field null; the
    // field must stay non-private for this write to compile.
    instance.chat = chat;
  }

  public static void injectRuntimes(NotificationActionReceiver instance,
      SessionRuntimeStore runtimes) {
    instance.runtimes = runtimes;
  }

  public static void injectNotifications(NotificationActionReceiver instance,
      SessionNotificationCoordinator notifications) {
    instance.notifications = notifications;
  }

  public static void injectAccountSessions(NotificationActionReceiver instance,
      AccountSessionManager accountSessions) {
    instance.accountSessions = accountSessions;
  }

  public static void injectLanguages(NotificationActionReceiver instance,
      AppLanguageProvider languages) {
    instance.languages = languages;
  }
}
