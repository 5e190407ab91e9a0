/*
 * Sets six dependency fields on an existing GatewayConnectionService instead of constructing one.
 * create stores one provider per field. injectMembers pulls one value from each and hands it to
 * the matching static inject method, which writes the field directly. The static methods can also
 * be called alone to set a single field.
 */
package com.elderex.client.notifications;

import com.elderex.client.data.network.HermesGatewayClient;
import com.elderex.client.data.progress.SessionRuntimeStore;
import com.elderex.client.data.repository.LifecycleEventRepository;
import com.elderex.client.data.repository.ProfileManager;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class GatewayConnectionService_MembersInjector implements MembersInjector<GatewayConnectionService> {
  /**
   * There is one provider per target field, and each is asked for a value on every injectMembers
   * call. Two services injected by the same injector may therefore get the same or different
   * objects, depending on the provider.
   */
  private final Provider<HermesGatewayClient> clientProvider;

  private final Provider<HermesNotifier> notifierProvider;

  private final Provider<ProfileManager> profilesProvider;

  private final Provider<LifecycleEventRepository> lifecycleEventsProvider;

  private final Provider<LifecycleNotificationDispatcher> lifecycleDispatcherProvider;

  private final Provider<SessionRuntimeStore> runtimesProvider;

  private GatewayConnectionService_MembersInjector(Provider<HermesGatewayClient> clientProvider,
      Provider<HermesNotifier> notifierProvider, Provider<ProfileManager> profilesProvider,
      Provider<LifecycleEventRepository> lifecycleEventsProvider,
      Provider<LifecycleNotificationDispatcher> lifecycleDispatcherProvider,
      Provider<SessionRuntimeStore> runtimesProvider) {
    this.clientProvider = clientProvider;
    this.notifierProvider = notifierProvider;
    this.profilesProvider = profilesProvider;
    this.lifecycleEventsProvider = lifecycleEventsProvider;
    this.lifecycleDispatcherProvider = lifecycleDispatcherProvider;
    this.runtimesProvider = runtimesProvider;
  }

  @Override
  public void injectMembers(GatewayConnectionService instance) {
    // Fields are assigned one at a time in this order, each value fetched just before its write.
    // If a provider throws, the fields set before it keep their new values and the rest keep
    // whatever they held, so the instance can be left partly injected.
    injectClient(instance, clientProvider.get());
    injectNotifier(instance, notifierProvider.get());
    injectProfiles(instance, profilesProvider.get());
    injectLifecycleEvents(instance, lifecycleEventsProvider.get());
    injectLifecycleDispatcher(instance, lifecycleDispatcherProvider.get());
    injectRuntimes(instance, runtimesProvider.get());
  }

  /**
   * Each call returns a new injector bound to the given providers; no provider is invoked until
   * injectMembers runs.
   */
  public static MembersInjector<GatewayConnectionService> create(
      Provider<HermesGatewayClient> clientProvider, Provider<HermesNotifier> notifierProvider,
      Provider<ProfileManager> profilesProvider,
      Provider<LifecycleEventRepository> lifecycleEventsProvider,
      Provider<LifecycleNotificationDispatcher> lifecycleDispatcherProvider,
      Provider<SessionRuntimeStore> runtimesProvider) {
    return new GatewayConnectionService_MembersInjector(clientProvider, notifierProvider, profilesProvider, lifecycleEventsProvider, lifecycleDispatcherProvider, runtimesProvider);
  }

  /**
   * Writes straight to the field, so that field on GatewayConnectionService must stay visible from
   * this package rather than private. There is no null check, so a null value is stored as is.
   */
  public static void injectClient(GatewayConnectionService instance, HermesGatewayClient client) {
    instance.client = client;
  }

  public static void injectNotifier(GatewayConnectionService instance, HermesNotifier notifier) {
    instance.notifier = notifier;
  }

  public static void injectProfiles(GatewayConnectionService instance, ProfileManager profiles) {
    instance.profiles = profiles;
  }

  public static void injectLifecycleEvents(GatewayConnectionService instance,
      LifecycleEventRepository lifecycleEvents) {
    instance.lifecycleEvents = lifecycleEvents;
  }

  public static void injectLifecycleDispatcher(GatewayConnectionService instance,
      LifecycleNotificationDispatcher lifecycleDispatcher) {
    instance.lifecycleDispatcher = lifecycleDispatcher;
  }

  public static void injectRuntimes(GatewayConnectionService instance,
      SessionRuntimeStore runtimes) {
    instance.runtimes = runtimes;
  }
}
