/*
 * Assigns the event repository, notification dispatcher and channel health watcher onto an
 * existing LifecycleEventJobService. injectMembers takes one value from each stored provider and
 * writes it through the matching static setter, which can also be used on its own.
 */
package com.elderex.client.notifications;

import com.elderex.client.data.repository.LifecycleEventRepository;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class LifecycleEventJobService_MembersInjector implements MembersInjector<LifecycleEventJobService> {
  private final Provider<LifecycleEventRepository> eventsProvider;

  private final Provider<LifecycleNotificationDispatcher> dispatcherProvider;

  private final Provider<ChannelHealthWatcher> channelHealthProvider;

  private LifecycleEventJobService_MembersInjector(
      Provider<LifecycleEventRepository> eventsProvider,
      Provider<LifecycleNotificationDispatcher> dispatcherProvider,
      Provider<ChannelHealthWatcher> channelHealthProvider) {
    this.eventsProvider = eventsProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.channelHealthProvider = channelHealthProvider;
  }

  @Override
  public void injectMembers(LifecycleEventJobService instance) {
    // Order is events, dispatcher, then channel health, each value fetched just before its write.
    // A provider that throws leaves the later fields untouched on this instance.
    injectEvents(instance, eventsProvider.get());
    injectDispatcher(instance, dispatcherProvider.get());
    injectChannelHealth(instance, channelHealthProvider.get());
  }

  /**
   * Builds a new injector; the providers are only stored here and are not queried until
   * injectMembers runs.
   */
  public static MembersInjector<LifecycleEventJobService> create(
      Provider<LifecycleEventRepository> eventsProvider,
      Provider<LifecycleNotificationDispatcher> dispatcherProvider,
      Provider<ChannelHealthWatcher> channelHealthProvider) {
    return new LifecycleEventJobService_MembersInjector(eventsProvider, dispatcherProvider, channelHealthProvider);
  }

  public static void injectEvents(LifecycleEventJobService instance,
      LifecycleEventRepository events) {
    // Direct field write with no null check; the target field must stay non-private and assignable
    // from this package.
    instance.events = events;
  }

  public static void injectDispatcher(LifecycleEventJobService instance,
      LifecycleNotificationDispatcher dispatcher) {
    instance.dispatcher = dispatcher;
  }

  public static void injectChannelHealth(LifecycleEventJobService instance,
      ChannelHealthWatcher channelHealth) {
    instance.channelHealth = channelHealth;
  }
}
