/*
 * Builds LifecycleNotificationDispatcher objects from a session runtime store and a session
 * notification coordinator. create keeps the two providers, and each get reads both and constructs
 * a new dispatcher through newInstance.
 */
package com.elderex.client.notifications;

import com.elderex.client.data.progress.SessionRuntimeStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LifecycleNotificationDispatcher_Factory implements Factory<LifecycleNotificationDispatcher> {
  private final Provider<SessionRuntimeStore> runtimesProvider;

  private final Provider<SessionNotificationCoordinator> notificationsProvider;

  private LifecycleNotificationDispatcher_Factory(Provider<SessionRuntimeStore> runtimesProvider,
      Provider<SessionNotificationCoordinator> notificationsProvider) {
    this.runtimesProvider = runtimesProvider;
    this.notificationsProvider = notificationsProvider;
  }

  @Override
  public LifecycleNotificationDispatcher get() {
    // Runtimes is read before notifications, and both are fetched anew on each call, so the
    // factory never reuses a dispatcher.
    return newInstance(runtimesProvider.get(), notificationsProvider.get());
  }

  public static LifecycleNotificationDispatcher_Factory create(
      Provider<SessionRuntimeStore> runtimesProvider,
      Provider<SessionNotificationCoordinator> notificationsProvider) {
    return new LifecycleNotificationDispatcher_Factory(runtimesProvider, notificationsProvider);
  }

  public static LifecycleNotificationDispatcher newInstance(SessionRuntimeStore runtimes,
      SessionNotificationCoordinator notifications) {
    return new LifecycleNotificationDispatcher(runtimes, notifications);
  }
}
