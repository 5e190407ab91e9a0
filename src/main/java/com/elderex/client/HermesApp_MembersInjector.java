/*
 * Fills the dependency fields of a HermesApp instance from nine providers that the injector holds
 * from construction. A caller builds the injector through create and then calls injectMembers for
 * each instance to fill. injectMembers resolves eight providers at once and hands each value to a
 * matching static setter. The video cache instead receives a Lazy wrapper, so its repository is
 * resolved only when first requested. Each static setter can also be called alone to set one
 * field.
 */
package com.elderex.client;

import com.elderex.client.data.feedback.FeedbackReporter;
import com.elderex.client.data.repository.DraftDefaultModelStore;
import com.elderex.client.data.repository.ModelCatalogStore;
import com.elderex.client.data.repository.SettingsStore;
import com.elderex.client.data.video.ArtifactRangeRepository;
import com.elderex.client.notifications.HermesNotifier;
import com.elderex.client.notifications.LifecycleMonitoringCoordinator;
import com.elderex.client.notifications.SessionNotificationCoordinator;
import com.elderex.client.notifications.push.PushRegistrationManager;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

public final class HermesApp_MembersInjector implements MembersInjector<HermesApp> {
  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<FeedbackReporter> feedbackReporterProvider;

  private final Provider<LifecycleMonitoringCoordinator> lifecycleMonitoringProvider;

  private final Provider<DraftDefaultModelStore> draftDefaultsProvider;

  private final Provider<ModelCatalogStore> modelCatalogProvider;

  private final Provider<HermesNotifier> notifierProvider;

  private final Provider<SessionNotificationCoordinator> sessionNotificationsProvider;

  /**
   * Kept as a provider that injectMembers never calls directly; it is the only dependency passed
   * to HermesApp inside a Lazy.
   */
  private final Provider<ArtifactRangeRepository> videoCacheProvider;

  private final Provider<PushRegistrationManager> pushRegistrationProvider;

  /**
   * Private, so the injector can only be built through create; it only stores the providers and
   * calls none of them, so no dependency is built until injectMembers runs.
   */
  private HermesApp_MembersInjector(Provider<SettingsStore> settingsStoreProvider,
      Provider<FeedbackReporter> feedbackReporterProvider,
      Provider<LifecycleMonitoringCoordinator> lifecycleMonitoringProvider,
      Provider<DraftDefaultModelStore> draftDefaultsProvider,
      Provider<ModelCatalogStore> modelCatalogProvider, Provider<HermesNotifier> notifierProvider,
      Provider<SessionNotificationCoordinator> sessionNotificationsProvider,
      Provider<ArtifactRangeRepository> videoCacheProvider,
      Provider<PushRegistrationManager> pushRegistrationProvider) {
    this.settingsStoreProvider = settingsStoreProvider;
    this.feedbackReporterProvider = feedbackReporterProvider;
    this.lifecycleMonitoringProvider = lifecycleMonitoringProvider;
    this.draftDefaultsProvider = draftDefaultsProvider;
    this.modelCatalogProvider = modelCatalogProvider;
    this.notifierProvider = notifierProvider;
    this.sessionNotificationsProvider = sessionNotificationsProvider;
    this.videoCacheProvider = videoCacheProvider;
    this.pushRegistrationProvider = pushRegistrationProvider;
  }

  @Override
  public void injectMembers(HermesApp instance) {
    injectSettingsStore(instance, settingsStoreProvider.get());
    injectFeedbackReporter(instance, feedbackReporterProvider.get());
    injectLifecycleMonitoring(instance, lifecycleMonitoringProvider.get());
    injectDraftDefaults(instance, draftDefaultsProvider.get());
    injectModelCatalog(instance, modelCatalogProvider.get());
    injectNotifier(instance, notifierProvider.get());
    injectSessionNotifications(instance, sessionNotificationsProvider.get());
    // DoubleCheck.lazy gives a Lazy that calls the provider on its first get and returns that same
    // object afterwards, so the repository is not built during injection.
    injectVideoCache(instance, DoubleCheck.lazy(videoCacheProvider));
    injectPushRegistration(instance, pushRegistrationProvider.get());
  }

  /**
   * The only way to build this injector; the arguments follow the constructor's parameter order,
   * which is also the order of the fields.
   */
  public static MembersInjector<HermesApp> create(Provider<SettingsStore> settingsStoreProvider,
      Provider<FeedbackReporter> feedbackReporterProvider,
      Provider<LifecycleMonitoringCoordinator> lifecycleMonitoringProvider,
      Provider<DraftDefaultModelStore> draftDefaultsProvider,
      Provider<ModelCatalogStore> modelCatalogProvider, Provider<HermesNotifier> notifierProvider,
      Provider<SessionNotificationCoordinator> sessionNotificationsProvider,
      Provider<ArtifactRangeRepository> videoCacheProvider,
      Provider<PushRegistrationManager> pushRegistrationProvider) {
    return new HermesApp_MembersInjector(settingsStoreProvider, feedbackReporterProvider, lifecycleMonitoringProvider, draftDefaultsProvider, modelCatalogProvider, notifierProvider, sessionNotificationsProvider, videoCacheProvider, pushRegistrationProvider);
  }

  /**
   * Writes the field directly, with no check, and replaces any earlier value; every setter below
   * follows this pattern.
   */
  public static void injectSettingsStore(HermesApp instance, SettingsStore settingsStore) {
    instance.settingsStore = settingsStore;
  }

  public static void injectFeedbackReporter(HermesApp instance, FeedbackReporter feedbackReporter) {
    instance.feedbackReporter = feedbackReporter;
  }

  public static void injectLifecycleMonitoring(HermesApp instance,
      LifecycleMonitoringCoordinator lifecycleMonitoring) {
    instance.lifecycleMonitoring = lifecycleMonitoring;
  }

  public static void injectDraftDefaults(HermesApp instance,
      DraftDefaultModelStore draftDefaults) {
    instance.draftDefaults = draftDefaults;
  }

  public static void injectModelCatalog(HermesApp instance, ModelCatalogStore modelCatalog) {
    instance.modelCatalog = modelCatalog;
  }

  public static void injectNotifier(HermesApp instance, HermesNotifier notifier) {
    instance.notifier = notifier;
  }

  public static void injectSessionNotifications(HermesApp instance,
      SessionNotificationCoordinator sessionNotifications) {
    instance.sessionNotifications = sessionNotifications;
  }

  /**
   * Stores the Lazy handle itself, so HermesApp must call get on it to reach the repository, and
   * the first such call builds it.
   */
  public static void injectVideoCache(HermesApp instance, Lazy<ArtifactRangeRepository> videoCache) {
    instance.videoCache = videoCache;
  }

  /**
   * Last field set by injectMembers; adding a dependency takes a new field, a constructor and
   * create parameter, a step in injectMembers, and a setter like this one.
   */
  public static void injectPushRegistration(HermesApp instance,
      PushRegistrationManager pushRegistration) {
    instance.pushRegistration = pushRegistration;
  }
}
