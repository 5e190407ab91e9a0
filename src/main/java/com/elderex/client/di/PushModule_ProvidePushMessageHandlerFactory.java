/*
 * Supplies a PushMessageHandler for Dagger from notification settings, the lifecycle event
 * repository and the lifecycle notification dispatcher. get() resolves the three providers in that
 * order and hands them through the static providePushMessageHandler to PushModule's method, which
 * the null check wraps. PushModule marks that method singleton, yet this class keeps nothing
 * between calls, so it is not this class that keeps the handler single.
 */
package com.elderex.client.di;

import com.elderex.client.data.repository.LifecycleEventRepository;
import com.elderex.client.data.repository.NotificationSettings;
import com.elderex.client.notifications.LifecycleNotificationDispatcher;
import com.elderex.client.notifications.push.PushMessageHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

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
public final class PushModule_ProvidePushMessageHandlerFactory implements Factory<PushMessageHandler> {
  private final Provider<NotificationSettings> settingsProvider;

  // Held unresolved; the event repository is asked for only when get() runs, not when create()
  // builds the factory.
  private final Provider<LifecycleEventRepository> eventsProvider;

  private final Provider<LifecycleNotificationDispatcher> dispatcherProvider;

  private PushModule_ProvidePushMessageHandlerFactory(Provider<NotificationSettings> settingsProvider,
      Provider<LifecycleEventRepository> eventsProvider,
      Provider<LifecycleNotificationDispatcher> dispatcherProvider) {
    this.settingsProvider = settingsProvider;
    this.eventsProvider = eventsProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public PushMessageHandler get() {
    return providePushMessageHandler(settingsProvider.get(), eventsProvider.get(), dispatcherProvider.get());
  }

  public static PushModule_ProvidePushMessageHandlerFactory create(Provider<NotificationSettings> settingsProvider,
      Provider<LifecycleEventRepository> eventsProvider,
      Provider<LifecycleNotificationDispatcher> dispatcherProvider) {
    return new PushModule_ProvidePushMessageHandlerFactory(settingsProvider, eventsProvider, dispatcherProvider);
  }

  // Usable with instances in hand; parameter order matches PushModule's providePushMessageHandler.
  public static PushMessageHandler providePushMessageHandler(NotificationSettings settings,
      LifecycleEventRepository events, LifecycleNotificationDispatcher dispatcher) {
    return Preconditions.checkNotNullFromProvides(PushModule.INSTANCE.providePushMessageHandler(settings, events, dispatcher));
  }
}
