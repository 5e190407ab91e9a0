/*
 * Builds the app's object graph for Hilt. A singleton component is created once from the
 * application context. Child components for retained activity state, activities, fragments, views,
 * view models and services each keep references to their parents, so they can reach shared
 * objects. Every app-wide object is built on its first request through an id-switched provider
 * wrapped in DoubleCheck, and later requests return that same instance. View models are built
 * fresh on each request from those shared objects, and Android entry points get their fields
 * through inject methods that read the singleton providers. The singleton constructor must finish
 * wiring all providers before any get() call, and the one cycle, between the account session
 * manager and push registration, is broken by a DelegateFactory plus a Lazy handle.
 */
package com.elderex.client;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.elderex.client.data.auth.AccountClock;
import com.elderex.client.data.auth.AccountSessionManager;
import com.elderex.client.data.auth.AccountSessionStore;
import com.elderex.client.data.auth.ConversationDeviceStore;
import com.elderex.client.data.auth.CredentialStore;
import com.elderex.client.data.auth.EncryptedCredentialStore;
import com.elderex.client.data.downloads.ArtifactDownloadActionReceiver;
import com.elderex.client.data.downloads.ArtifactDownloadActionReceiver_MembersInjector;
import com.elderex.client.data.downloads.ArtifactDownloadManager;
import com.elderex.client.data.downloads.ArtifactDownloadOpenActivity;
import com.elderex.client.data.downloads.ArtifactDownloadOpenActivity_MembersInjector;
import com.elderex.client.data.downloads.ArtifactTransferJobService;
import com.elderex.client.data.downloads.ArtifactTransferJobService_MembersInjector;
import com.elderex.client.data.downloads.ArtifactTransferService;
import com.elderex.client.data.downloads.ArtifactTransferService_MembersInjector;
import com.elderex.client.data.feedback.FeedbackReporter;
import com.elderex.client.data.media.AvatarPhotoImporter;
import com.elderex.client.data.network.AccountApi;
import com.elderex.client.data.network.ConnectionDiagnostics;
import com.elderex.client.data.network.ConnectivityChecker;
import com.elderex.client.data.network.GatewayHealthMonitor;
import com.elderex.client.data.network.HermesGatewayClient;
import com.elderex.client.data.network.HermesRestApi;
import com.elderex.client.data.network.RelayLifecycleEventsSource;
import com.elderex.client.data.network.RoutedRestRecoverySignal;
import com.elderex.client.data.progress.SessionRuntimeStore;
import com.elderex.client.data.repository.AnalyticsRepository;
import com.elderex.client.data.repository.BotSendNoticeStore;
import com.elderex.client.data.repository.ChatFileRepository;
import com.elderex.client.data.repository.ChatMediaRepository;
import com.elderex.client.data.repository.ChatRepository;
import com.elderex.client.data.repository.ConfigRepository;
import com.elderex.client.data.repository.DraftDefaultModelStore;
import com.elderex.client.data.repository.DraftSnapshot;
import com.elderex.client.data.repository.DraftStore;
import com.elderex.client.data.repository.EnvRepository;
import com.elderex.client.data.repository.InstanceModelPreferences;
import com.elderex.client.data.repository.LifecycleEventCursorStore;
import com.elderex.client.data.repository.LifecycleEventRepository;
import com.elderex.client.data.repository.ModelCatalogStore;
import com.elderex.client.data.repository.ModelFavoritesStore;
import com.elderex.client.data.repository.ModelRecentsStore;
import com.elderex.client.data.repository.ModelRepository;
import com.elderex.client.data.repository.NotificationMonitoringStrategyStore;
import com.elderex.client.data.repository.NotificationSettings;
import com.elderex.client.data.repository.PinStore;
import com.elderex.client.data.repository.ProfileIdentityStore;
import com.elderex.client.data.repository.ProfileManager;
import com.elderex.client.data.repository.ProfileRepository;
import com.elderex.client.data.repository.ProjectCatalog;
import com.elderex.client.data.repository.ProjectPrefsStore;
import com.elderex.client.data.repository.ProjectsRepository;
import com.elderex.client.data.repository.PromptStore;
import com.elderex.client.data.repository.ReasoningPresetStore;
import com.elderex.client.data.repository.RecentSearchesStore;
import com.elderex.client.data.repository.SessionPhaseStore;
import com.elderex.client.data.repository.SessionReadStore;
import com.elderex.client.data.repository.SessionRepository;
import com.elderex.client.data.repository.SettingsStore;
import com.elderex.client.data.repository.ToolsRepository;
import com.elderex.client.data.repository.TranscriptStore;
import com.elderex.client.data.repository.UnsentSnapshot;
import com.elderex.client.data.repository.UnsentStore;
import com.elderex.client.data.repository.ViewModeStore;
import com.elderex.client.data.sync.AccountModelPreferences;
import com.elderex.client.data.sync.ModelPreferenceCacheStore;
import com.elderex.client.data.tts.TextToSpeechController;
import com.elderex.client.data.video.ArtifactRangeRepository;
import com.elderex.client.di.AppModule_ProvideAccountApiFactory;
import com.elderex.client.di.AppModule_ProvideAccountClockFactory;
import com.elderex.client.di.AppModule_ProvideAccountHttpClientFactory;
import com.elderex.client.di.AppModule_ProvideAccountModelPreferencesFactory;
import com.elderex.client.di.AppModule_ProvideAccountSessionManagerFactory;
import com.elderex.client.di.AppModule_ProvideAccountSessionStoreFactory;
import com.elderex.client.di.AppModule_ProvideAnalyticsRepositoryFactory;
import com.elderex.client.di.AppModule_ProvideAppScopeFactory;
import com.elderex.client.di.AppModule_ProvideAvatarPhotoImporterFactory;
import com.elderex.client.di.AppModule_ProvideBotSendNoticeStoreFactory;
import com.elderex.client.di.AppModule_ProvideChatRepositoryFactory;
import com.elderex.client.di.AppModule_ProvideConfigRepositoryFactory;
import com.elderex.client.di.AppModule_ProvideConnectivityCheckerFactory;
import com.elderex.client.di.AppModule_ProvideConversationDeviceStoreFactory;
import com.elderex.client.di.AppModule_ProvideCredentialStoreFactory;
import com.elderex.client.di.AppModule_ProvideDefaultDispatcherFactory;
import com.elderex.client.di.AppModule_ProvideDraftSnapshotFactory;
import com.elderex.client.di.AppModule_ProvideDraftStoreFactory;
import com.elderex.client.di.AppModule_ProvideEncryptedCredentialStoreFactory;
import com.elderex.client.di.AppModule_ProvideEnvRepositoryFactory;
import com.elderex.client.di.AppModule_ProvideFeedbackReporterFactory;
import com.elderex.client.di.AppModule_ProvideGatewayHealthMonitorFactory;
import com.elderex.client.di.AppModule_ProvideHermesGatewayClientFactory;
import com.elderex.client.di.AppModule_ProvideHermesNotifierFactory;
import com.elderex.client.di.AppModule_ProvideHermesRestApiFactory;
import com.elderex.client.di.AppModule_ProvideJsonFactory;
import com.elderex.client.di.AppModule_ProvideLauncherBadgeFactory;
import com.elderex.client.di.AppModule_ProvideModelFavoritesStoreFactory;
import com.elderex.client.di.AppModule_ProvideModelPreferenceCacheFactory;
import com.elderex.client.di.AppModule_ProvideModelRecentsStoreFactory;
import com.elderex.client.di.AppModule_ProvideModelRepositoryFactory;
import com.elderex.client.di.AppModule_ProvideNotificationSettingsFactory;
import com.elderex.client.di.AppModule_ProvideOkHttpClientFactory;
import com.elderex.client.di.AppModule_ProvideOutputHapticsSettingsFactory;
import com.elderex.client.di.AppModule_ProvidePinStoreFactory;
import com.elderex.client.di.AppModule_ProvideProfileIdentityStoreFactory;
import com.elderex.client.di.AppModule_ProvideProfileRepositoryFactory;
import com.elderex.client.di.AppModule_ProvideProjectCatalogFactory;
import com.elderex.client.di.AppModule_ProvideProjectPrefsStoreFactory;
import com.elderex.client.di.AppModule_ProvideProjectsRepositoryFactory;
import com.elderex.client.di.AppModule_ProvidePromptStoreFactory;
import com.elderex.client.di.AppModule_ProvideReasoningPresetStoreFactory;
import com.elderex.client.di.AppModule_ProvideRecentSearchesStoreFactory;
import com.elderex.client.di.AppModule_ProvideRoutedRestRecoverySignalFactory;
import com.elderex.client.di.AppModule_ProvideSessionPhaseStoreFactory;
import com.elderex.client.di.AppModule_ProvideSessionReadStoreFactory;
import com.elderex.client.di.AppModule_ProvideSessionRepositoryFactory;
import com.elderex.client.di.AppModule_ProvideSessionRuntimeStoreFactory;
import com.elderex.client.di.AppModule_ProvideSettingsStoreFactory;
import com.elderex.client.di.AppModule_ProvideTextToSpeechControllerFactory;
import com.elderex.client.di.AppModule_ProvideToolsRepositoryFactory;
import com.elderex.client.di.AppModule_ProvideTranscriptStoreFactory;
import com.elderex.client.di.AppModule_ProvideUnsentSnapshotFactory;
import com.elderex.client.di.AppModule_ProvideUnsentStoreFactory;
import com.elderex.client.di.AppModule_ProvideUpdateHttpClientFactory;
import com.elderex.client.di.AppModule_ProvideUpdateRepositoryFactory;
import com.elderex.client.di.AppModule_ProvideViewModeStoreFactory;
import com.elderex.client.di.LifecycleEventModule_ProvideLifecycleEventRepositoryFactory;
import com.elderex.client.di.PushModule_ProvidePushMessageHandlerFactory;
import com.elderex.client.di.PushModule_ProvidePushPlatformFactory;
import com.elderex.client.di.PushModule_ProvidePushRegistrationManagerFactory;
import com.elderex.client.notifications.ChannelHealthWatcher;
import com.elderex.client.notifications.GatewayConnectionService;
import com.elderex.client.notifications.GatewayConnectionService_MembersInjector;
import com.elderex.client.notifications.HermesNotifier;
import com.elderex.client.notifications.LauncherBadge;
import com.elderex.client.notifications.LifecycleEventJobService;
import com.elderex.client.notifications.LifecycleEventJobService_MembersInjector;
import com.elderex.client.notifications.LifecycleMonitoringCoordinator;
import com.elderex.client.notifications.LifecycleNotificationDispatcher;
import com.elderex.client.notifications.NotificationActionReceiver;
import com.elderex.client.notifications.NotificationActionReceiver_MembersInjector;
import com.elderex.client.notifications.NotificationTileService;
import com.elderex.client.notifications.NotificationTileService_MembersInjector;
import com.elderex.client.notifications.SessionNotificationCoordinator;
import com.elderex.client.notifications.push.HermesMessagingService;
import com.elderex.client.notifications.push.HermesMessagingService_MembersInjector;
import com.elderex.client.notifications.push.PushMessageHandler;
import com.elderex.client.notifications.push.PushPlatform;
import com.elderex.client.notifications.push.PushRegistrationManager;
import com.elderex.client.share.PendingShareStore;
import com.elderex.client.ui.admin.SessionAdminViewModel;
import com.elderex.client.ui.admin.SessionAdminViewModel_HiltModules;
import com.elderex.client.ui.admin.SessionAdminViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.admin.SessionAdminViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.account.AccountDevicesViewModel;
import com.elderex.client.ui.account.AccountDevicesViewModel_HiltModules;
import com.elderex.client.ui.account.AccountDevicesViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.account.AccountDevicesViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.chat.ChatViewModel;
import com.elderex.client.ui.chat.ChatViewModel_HiltModules;
import com.elderex.client.ui.chat.ChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.chat.ChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.cron.CronDetailViewModel;
import com.elderex.client.ui.cron.CronDetailViewModel_HiltModules;
import com.elderex.client.ui.cron.CronDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.cron.CronDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.cron.CronEditViewModel;
import com.elderex.client.ui.cron.CronEditViewModel_HiltModules;
import com.elderex.client.ui.cron.CronEditViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.cron.CronEditViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.cron.CronViewModel;
import com.elderex.client.ui.cron.CronViewModel_HiltModules;
import com.elderex.client.ui.cron.CronViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.cron.CronViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.localization.AppLanguageProvider;
import com.elderex.client.ui.messaging.MessagingSetupViewModel;
import com.elderex.client.ui.messaging.MessagingSetupViewModel_HiltModules;
import com.elderex.client.ui.messaging.MessagingSetupViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.messaging.MessagingSetupViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.messaging.MessagingViewModel;
import com.elderex.client.ui.messaging.MessagingViewModel_HiltModules;
import com.elderex.client.ui.messaging.MessagingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.messaging.MessagingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.models.ModelsViewModel;
import com.elderex.client.ui.models.ModelsViewModel_HiltModules;
import com.elderex.client.ui.models.ModelsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.models.ModelsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.nav.CardPageViewModel;
import com.elderex.client.ui.nav.CardPageViewModel_HiltModules;
import com.elderex.client.ui.nav.CardPageViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.nav.CardPageViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.nav.ShellViewModel;
import com.elderex.client.ui.nav.ShellViewModel_HiltModules;
import com.elderex.client.ui.nav.ShellViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.nav.ShellViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.profiles.ProfileEditViewModel;
import com.elderex.client.ui.profiles.ProfileEditViewModel_HiltModules;
import com.elderex.client.ui.profiles.ProfileEditViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.profiles.ProfileEditViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.profiles.ProfilePickerViewModel;
import com.elderex.client.ui.profiles.ProfilePickerViewModel_HiltModules;
import com.elderex.client.ui.profiles.ProfilePickerViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.profiles.ProfilePickerViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.sessions.ProjectNamesViewModel;
import com.elderex.client.ui.sessions.ProjectNamesViewModel_HiltModules;
import com.elderex.client.ui.sessions.ProjectNamesViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.sessions.ProjectNamesViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.sessions.SearchViewModel;
import com.elderex.client.ui.sessions.SearchViewModel_HiltModules;
import com.elderex.client.ui.sessions.SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.sessions.SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.sessions.SessionPickerViewModel;
import com.elderex.client.ui.sessions.SessionPickerViewModel_HiltModules;
import com.elderex.client.ui.sessions.SessionPickerViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.sessions.SessionPickerViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.sessions.SessionsViewModel;
import com.elderex.client.ui.sessions.SessionsViewModel_HiltModules;
import com.elderex.client.ui.sessions.SessionsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.sessions.SessionsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.settings.DiagnosticsViewModel;
import com.elderex.client.ui.settings.DiagnosticsViewModel_HiltModules;
import com.elderex.client.ui.settings.DiagnosticsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.settings.DiagnosticsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.settings.EnvViewModel;
import com.elderex.client.ui.settings.EnvViewModel_HiltModules;
import com.elderex.client.ui.settings.EnvViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.settings.EnvViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.settings.McpSettingsViewModel;
import com.elderex.client.ui.settings.McpSettingsViewModel_HiltModules;
import com.elderex.client.ui.settings.McpSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.settings.McpSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.settings.MemorySettingsViewModel;
import com.elderex.client.ui.settings.MemorySettingsViewModel_HiltModules;
import com.elderex.client.ui.settings.MemorySettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.settings.MemorySettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.settings.NotificationOnboardingViewModel;
import com.elderex.client.ui.settings.NotificationOnboardingViewModel_HiltModules;
import com.elderex.client.ui.settings.NotificationOnboardingViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.settings.NotificationOnboardingViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.settings.NotificationsViewModel;
import com.elderex.client.ui.settings.NotificationsViewModel_HiltModules;
import com.elderex.client.ui.settings.NotificationsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.settings.NotificationsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.settings.OutputHapticsSettings;
import com.elderex.client.ui.settings.PromptLibraryViewModel;
import com.elderex.client.ui.settings.PromptLibraryViewModel_HiltModules;
import com.elderex.client.ui.settings.PromptLibraryViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.settings.PromptLibraryViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.settings.SettingsViewModel;
import com.elderex.client.ui.settings.SettingsViewModel_HiltModules;
import com.elderex.client.ui.settings.SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.settings.SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.settings.VideoCacheViewModel;
import com.elderex.client.ui.settings.VideoCacheViewModel_HiltModules;
import com.elderex.client.ui.settings.VideoCacheViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.settings.VideoCacheViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.startup.ForegroundRecoveryCoordinator;
import com.elderex.client.ui.startup.StartupViewModel;
import com.elderex.client.ui.startup.StartupViewModel_HiltModules;
import com.elderex.client.ui.startup.StartupViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.startup.StartupViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.tools.ToolsViewModel;
import com.elderex.client.ui.tools.ToolsViewModel_HiltModules;
import com.elderex.client.ui.tools.ToolsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.tools.ToolsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.usage.UsageViewModel;
import com.elderex.client.ui.usage.UsageViewModel_HiltModules;
import com.elderex.client.ui.usage.UsageViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.ui.usage.UsageViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.elderex.client.ui.workspace.WorkspacePreferences;
import com.elderex.client.update.UpdateBadge;
import com.elderex.client.update.UpdateDownloadActionReceiver;
import com.elderex.client.update.UpdateDownloadActionReceiver_MembersInjector;
import com.elderex.client.update.UpdateDownloadEngine;
import com.elderex.client.update.UpdateDownloadService;
import com.elderex.client.update.UpdateDownloadService_MembersInjector;
import com.elderex.client.update.UpdateReadyNotifier;
import com.elderex.client.update.UpdateRepositoryContract;
import com.elderex.client.update.UpdateViewModel;
import com.elderex.client.update.UpdateViewModel_HiltModules;
import com.elderex.client.update.UpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.elderex.client.update.UpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Map;
import java.util.Set;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

/**
 * Holds only the static builder() entry point and the nested component and builder classes. The
 * private constructor means no instance of the outer class is ever made, so the graph is reached
 * through builder() alone.
 */
public final class DaggerHermesApp_HiltComponents_SingletonC {
  private DaggerHermesApp_HiltComponents_SingletonC() {
  }

  /**
   * Returns a fresh Builder on every call. Each build() on a builder creates an independent
   * SingletonCImpl with its own memoized objects, so two builds yield two separate graphs that
   * share nothing.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the one required module before construction. That module supplies the application
   * Context, which many bindings further down take as their first argument.
   */
  public static final class Builder {
    /**
     * Stays null until applicationContextModule(...) is called, and build() refuses to go on while
     * it is null.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * checkNotNull rejects null at once with a NullPointerException rather than deferring the
     * failure to build(). Returning this allows chaining, and a second call simply replaces the
     * module given before.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public HermesApp_HiltComponents.SingletonC build() {
      // Throws an IllegalStateException naming ApplicationContextModule if the setter was never
      // called, so a missing context is caught before any provider is wired.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Builder for the retained-activity component. It carries the parent SingletonCImpl so the child
   * it builds can reach every app-wide provider.
   */
  private static final class ActivityRetainedCBuilder implements HermesApp_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      // Null is rejected when the holder is set. A second call overwrites the first holder.
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public HermesApp_HiltComponents.ActivityRetainedC build() {
      // Fails with IllegalStateException when no holder was supplied, so build() cannot produce a
      // retained component without one.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Activity-level builder. It keeps both ancestors so the ActivityCImpl it builds can pass them
   * down to fragment, view and view-model builders.
   */
  private static final class ActivityCBuilder implements HermesApp_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public HermesApp_HiltComponents.ActivityC build() {
      // Building without an activity throws IllegalStateException; otherwise the activity is
      // handed to ActivityCImpl's constructor.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Fragment builder obtained from ActivityCImpl.fragmentComponentBuilder(). It threads the whole
   * ancestor chain (singleton, retained, activity) into the new FragmentCImpl.
   */
  private static final class FragmentCBuilder implements HermesApp_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public HermesApp_HiltComponents.FragmentC build() {
      // Same required-argument check as the other builders: a missing fragment means
      // IllegalStateException.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Builder for views hosted inside a fragment, obtained from
   * FragmentCImpl.viewWithFragmentComponentBuilder(). It carries four ancestor references, one for
   * each enclosing component.
   */
  private static final class ViewWithFragmentCBuilder implements HermesApp_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public HermesApp_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Builder for views attached straight to an activity. Unlike ViewWithFragmentCBuilder it has no
   * fragment ancestor, which matches the shorter chain from ActivityCImpl to ViewCImpl.
   */
  private static final class ViewCBuilder implements HermesApp_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public HermesApp_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Builder for a per-view-model component. Both savedStateHandle and viewModelLifecycle must be
   * set before build().
   */
  private static final class ViewModelCBuilder implements HermesApp_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Passed on to ViewModelCImpl, and from there to the view models whose constructors take a
     * SavedStateHandle.
     */
    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public HermesApp_HiltComponents.ViewModelC build() {
      // Each required input is checked in turn, so if neither was set the exception names
      // SavedStateHandle first.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Service builder that hangs directly off the singleton. A service gets no retained or activity
   * parent, so only app-wide objects can be reached from a ServiceCImpl.
   */
  private static final class ServiceCBuilder implements HermesApp_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public HermesApp_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Component for a view inside a fragment. It declares no bindings of its own, so anything it can
   * supply comes from the ancestors it stores.
   */
  private static final class ViewWithFragmentCImpl extends HermesApp_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Fragment component with no bindings of its own. It reuses the activity's view-model factory
   * and creates view-with-fragment builders.
   */
  private static final class FragmentCImpl extends HermesApp_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    /**
     * Delegates to the enclosing activity. View models requested from a fragment are therefore
     * created with the same key set, and with a builder tied to the same retained component, as
     * the activity's own.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    /**
     * Passes this fragment's component as the last ancestor. That is how a view inside a fragment
     * can reach the fragment, activity, retained and singleton levels.
     */
    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * Component for views attached to an activity. It declares no bindings and only holds its
   * ancestors.
   */
  private static final class ViewCImpl extends HermesApp_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Activity component. It field-injects the two activity entry points and supplies view-model
   * factory objects and child builders for this activity.
   */
  private static final class ActivityCImpl extends HermesApp_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    ActivityCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    /**
     * Public entry point for MainActivity. It forwards to the private helper that sets each field.
     */
    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    @Override
    public void injectArtifactDownloadOpenActivity(
        ArtifactDownloadOpenActivity artifactDownloadOpenActivity) {
      injectArtifactDownloadOpenActivity2(artifactDownloadOpenActivity);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Builds a new factory on each call from the view-model key map and a fresh
      // ViewModelCBuilder bound to this activity's retained component. View models created through
      // it therefore hang under that retained parent.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Wraps the class-name-keyed map in LazyClassKeyMap, which matches a lookup by Class against
      // the stored class-name strings. The view-model classes are named here as strings, not held
      // as Class objects.
      return LazyClassKeyMap.<Boolean>of(keySetMapOfClassOfAndBooleanBuilder());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Returns a new builder on every call with nothing cached, so each caller builds its own
      // ViewModelCImpl.
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Each call creates a new fragment builder, so every fragment that asks gets a component of
      // its own under this activity.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Lists the view-model class names that can be created through Hilt under this activity, each
     * mapped to the Boolean its KeyModule.provide() returns. The 30 names here are the same 30
     * classes that ViewModelCImpl's provider map covers.
     */
    ImmutableMap keySetMapOfClassOfAndBooleanBuilder() {
      ImmutableMap.Builder mapBuilder = ImmutableMap.builderWithExpectedSize(29);
      // Entries are inserted in order of simple class name, which differs from the id order
      // ViewModelCImpl uses. Order carries no meaning because lookups go by name, but
      // ImmutableMap.Builder.build() throws IllegalArgumentException if two puts share a key, so
      // each name may appear only once.
      mapBuilder.put(AccountDevicesViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AccountDevicesViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(CardPageViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CardPageViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(ChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ChatViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(CronDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CronDetailViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(CronEditViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CronEditViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(CronViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CronViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(DiagnosticsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DiagnosticsViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(EnvViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, EnvViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(McpSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, McpSettingsViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(MemorySettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MemorySettingsViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(MessagingSetupViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MessagingSetupViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(MessagingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MessagingViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(ModelsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ModelsViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(NotificationOnboardingViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, NotificationOnboardingViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(NotificationsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, NotificationsViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(ProfileEditViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ProfileEditViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(ProfilePickerViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ProfilePickerViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(ProjectNamesViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ProjectNamesViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(PromptLibraryViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PromptLibraryViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SearchViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(SessionAdminViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SessionAdminViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(SessionPickerViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SessionPickerViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(SessionsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SessionsViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SettingsViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(ShellViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ShellViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(StartupViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, StartupViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(ToolsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ToolsViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(UpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, UpdateViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(UsageViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, UsageViewModel_HiltModules.KeyModule.provide()); 
      mapBuilder.put(VideoCacheViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, VideoCacheViewModel_HiltModules.KeyModule.provide()); 
      return mapBuilder.build();
    }

    /**
     * Sets each injected field of MainActivity from singleton providers. Every one of these
     * providers is DoubleCheck-wrapped, so the activity gets the same instances that services,
     * receivers and view models get, and recreating the activity builds no new ones.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectAccountSessions(instance, singletonCImpl.provideAccountSessionManagerProvider.get());
      MainActivity_MembersInjector.injectSettingsStore(instance, singletonCImpl.provideSettingsStoreProvider.get());
      MainActivity_MembersInjector.injectProfileManager(instance, singletonCImpl.profileManagerProvider.get());
      MainActivity_MembersInjector.injectProfileIdentityStore(instance, singletonCImpl.provideProfileIdentityStoreProvider.get());
      // The chat repository injected here is the same instance that NotificationActionReceiver and
      // several view models hold, because provider id 5 is memoized once per SingletonCImpl.
      MainActivity_MembersInjector.injectChat(instance, singletonCImpl.provideChatRepositoryProvider.get());
      // The pending-share store is shared with ChatViewModel and SessionsViewModel through the
      // same memoized provider, so state it holds is visible to all three.
      MainActivity_MembersInjector.injectPendingShare(instance, singletonCImpl.pendingShareStoreProvider.get());
      MainActivity_MembersInjector.injectLanguages(instance, singletonCImpl.appLanguageProvider.get());
      MainActivity_MembersInjector.injectForegroundRecovery(instance, singletonCImpl.foregroundRecoveryCoordinatorProvider.get());
      MainActivity_MembersInjector.injectFeedbackReporter(instance, singletonCImpl.provideFeedbackReporterProvider.get());
      MainActivity_MembersInjector.injectChatMedia(instance, singletonCImpl.chatMediaRepositoryProvider.get());
      return instance;
    }

    /**
     * Injects only the download manager and settings. Creating the download manager for the first
     * time also builds the artifact range repository it depends on (id 44 under id 45).
     */
    private ArtifactDownloadOpenActivity injectArtifactDownloadOpenActivity2(
        ArtifactDownloadOpenActivity instance) {
      ArtifactDownloadOpenActivity_MembersInjector.injectDownloads(instance, singletonCImpl.artifactDownloadManagerProvider.get());
      ArtifactDownloadOpenActivity_MembersInjector.injectSettings(instance, singletonCImpl.provideSettingsStoreProvider.get());
      return instance;
    }
  }

  /**
   * Per-view-model component. It holds one provider for each of the 30 view models, exposes them
   * as a class-keyed map, and keeps the SavedStateHandle that some of them take.
   */
  private static final class ViewModelCImpl extends HermesApp_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Kept so that SwitchingProvider cases 15 and 19 can pass this component's handle to
     * ProfileEditViewModel and SearchViewModel. No other case in the switch receives it.
     */
    private final SavedStateHandle savedStateHandle;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * None of these provider fields is wrapped in DoubleCheck, so each get() constructs a new view
     * model. Keeping one instance per screen is done by whoever calls the factory, not by this
     * class.
     */
    Provider<AccountDevicesViewModel> accountDevicesViewModelProvider;

    Provider<CardPageViewModel> cardPageViewModelProvider;

    Provider<ChatViewModel> chatViewModelProvider;

    Provider<CronDetailViewModel> cronDetailViewModelProvider;

    Provider<CronEditViewModel> cronEditViewModelProvider;

    Provider<CronViewModel> cronViewModelProvider;

    Provider<DiagnosticsViewModel> diagnosticsViewModelProvider;

    Provider<EnvViewModel> envViewModelProvider;

    Provider<McpSettingsViewModel> mcpSettingsViewModelProvider;

    Provider<MemorySettingsViewModel> memorySettingsViewModelProvider;

    Provider<MessagingSetupViewModel> messagingSetupViewModelProvider;

    Provider<MessagingViewModel> messagingViewModelProvider;

    Provider<ModelsViewModel> modelsViewModelProvider;

    Provider<NotificationOnboardingViewModel> notificationOnboardingViewModelProvider;

    Provider<NotificationsViewModel> notificationsViewModelProvider;

    Provider<ProfileEditViewModel> profileEditViewModelProvider;

    Provider<ProfilePickerViewModel> profilePickerViewModelProvider;

    Provider<ProjectNamesViewModel> projectNamesViewModelProvider;

    Provider<PromptLibraryViewModel> promptLibraryViewModelProvider;

    Provider<SearchViewModel> searchViewModelProvider;

    Provider<SessionPickerViewModel> sessionPickerViewModelProvider;

    Provider<SessionsViewModel> sessionsViewModelProvider;

    Provider<SettingsViewModel> settingsViewModelProvider;

    Provider<ShellViewModel> shellViewModelProvider;

    Provider<StartupViewModel> startupViewModelProvider;

    Provider<ToolsViewModel> toolsViewModelProvider;

    Provider<UpdateViewModel> updateViewModelProvider;

    Provider<UsageViewModel> usageViewModelProvider;

    Provider<VideoCacheViewModel> videoCacheViewModelProvider;

    Provider<SessionAdminViewModel> sessionAdminViewModelProvider;

    ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;
      // Wiring is split over two methods. No view model is built here, only small
      // SwitchingProvider objects, so a ViewModelCImpl costs 30 such allocations whichever view
      // model is wanted.
      initialize(savedStateHandleParam, viewModelLifecycleParam);
      initialize2(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Creates providers for ids 0 through 24. Each id must match the case with the same number in
     * SwitchingProvider.get(), or a field would construct the wrong class.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.accountDevicesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.cardPageViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.chatViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.cronDetailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.cronEditViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.cronViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.diagnosticsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.envViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.mcpSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.memorySettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.messagingSetupViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.messagingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.modelsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.notificationOnboardingViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.notificationsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.profileEditViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.profilePickerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.projectNamesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.promptLibraryViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.searchViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
      this.sessionPickerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
      this.sessionsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
      this.settingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
      this.shellViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 23);
      this.startupViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 24);
    }

    /**
     * Continues with ids 25 through 29. SessionAdminViewModel takes the last id even though it
     * sits earlier in the name-ordered maps.
     */
    @SuppressWarnings("unchecked")
    private void initialize2(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.toolsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 25);
      this.updateViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 26);
      this.usageViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 27);
      this.videoCacheViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 28);
      this.sessionAdminViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 29);
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // Wraps the name-keyed provider map in LazyClassKeyMap so a lookup by ViewModel class finds
      // its provider. The map is rebuilt on every call, but its values are always the same
      // provider fields.
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(hiltViewModelMapMapOfClassOfAndProviderOfViewModelBuilder());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // Returns an empty immutable map, so none of these view models uses assisted creation; all
      // of them are built by the plain providers above.
      return ImmutableMap.<Class<?>, Object>of();
    }

    /**
     * Maps each view-model class name to its provider field. The fields must already be assigned,
     * which holds because the constructor runs initialize and initialize2 before any outside code
     * can call this method.
     */
    ImmutableMap hiltViewModelMapMapOfClassOfAndProviderOfViewModelBuilder() {
      ImmutableMap.Builder mapBuilder = ImmutableMap.builderWithExpectedSize(29);
      mapBuilder.put(AccountDevicesViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, accountDevicesViewModelProvider); 
      mapBuilder.put(CardPageViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, cardPageViewModelProvider); 
      mapBuilder.put(ChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, chatViewModelProvider); 
      mapBuilder.put(CronDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, cronDetailViewModelProvider); 
      mapBuilder.put(CronEditViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, cronEditViewModelProvider); 
      mapBuilder.put(CronViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, cronViewModelProvider); 
      mapBuilder.put(DiagnosticsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, diagnosticsViewModelProvider); 
      mapBuilder.put(EnvViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, envViewModelProvider); 
      mapBuilder.put(McpSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, mcpSettingsViewModelProvider); 
      mapBuilder.put(MemorySettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, memorySettingsViewModelProvider); 
      mapBuilder.put(MessagingSetupViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, messagingSetupViewModelProvider); 
      mapBuilder.put(MessagingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, messagingViewModelProvider); 
      mapBuilder.put(ModelsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, modelsViewModelProvider); 
      mapBuilder.put(NotificationOnboardingViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, notificationOnboardingViewModelProvider); 
      mapBuilder.put(NotificationsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, notificationsViewModelProvider); 
      mapBuilder.put(ProfileEditViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, profileEditViewModelProvider); 
      mapBuilder.put(ProfilePickerViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, profilePickerViewModelProvider); 
      mapBuilder.put(ProjectNamesViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, projectNamesViewModelProvider); 
      mapBuilder.put(PromptLibraryViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, promptLibraryViewModelProvider); 
      mapBuilder.put(SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, searchViewModelProvider); 
      // SessionAdminViewModel sits here in name order although its provider has id 29.
      mapBuilder.put(SessionAdminViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, sessionAdminViewModelProvider); 
      mapBuilder.put(SessionPickerViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, sessionPickerViewModelProvider); 
      mapBuilder.put(SessionsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, sessionsViewModelProvider); 
      mapBuilder.put(SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, settingsViewModelProvider); 
      mapBuilder.put(ShellViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, shellViewModelProvider); 
      mapBuilder.put(StartupViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, startupViewModelProvider); 
      mapBuilder.put(ToolsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, toolsViewModelProvider); 
      mapBuilder.put(UpdateViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, updateViewModelProvider); 
      mapBuilder.put(UsageViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, usageViewModelProvider); 
      mapBuilder.put(VideoCacheViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, videoCacheViewModelProvider); 
      return mapBuilder.build();
    }

    /**
     * One class serves all 30 view-model providers. Each instance remembers an id and the
     * components it may draw from, and get() dispatches on that id instead of using a separate
     * factory class per view model.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      /**
       * Ranges from 0 to 29 as assigned in initialize and initialize2. Any other value falls to
       * the AssertionError default.
       */
      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Each call runs the constructor anew, but the arguments come from singleton providers.
        // Two ChatViewModel instances built here therefore share one ChatRepository, one
        // SessionRepository, and so on.
        switch (id) {
          case 0: // com.elderex.client.ui.account.AccountDevicesViewModel 
          // All six arguments are singleton-scoped, so this view model sees the same account
          // session manager and credential store instances as MainActivity and the services.
          return (T) new AccountDevicesViewModel(singletonCImpl.provideAccountApiProvider.get(), singletonCImpl.provideAccountSessionStoreProvider.get(), singletonCImpl.provideAccountSessionManagerProvider.get(), singletonCImpl.provideCredentialStoreProvider.get(), singletonCImpl.provideChatRepositoryProvider.get(), singletonCImpl.provideAccountClockProvider.get());

          case 1: // com.elderex.client.ui.nav.CardPageViewModel 
          return (T) new CardPageViewModel(singletonCImpl.profileManagerProvider.get(), singletonCImpl.provideToolsRepositoryProvider.get(), singletonCImpl.provideConfigRepositoryProvider.get(), singletonCImpl.provideSettingsStoreProvider.get(), singletonCImpl.provideHermesRestApiProvider.get(), singletonCImpl.provideAccountSessionManagerProvider.get(), singletonCImpl.provideGatewayHealthMonitorProvider.get(), singletonCImpl.provideSessionRuntimeStoreProvider.get(), singletonCImpl.updateBadgeProvider.get(), singletonCImpl.provideFeedbackReporterProvider.get());

          case 2: // com.elderex.client.ui.chat.ChatViewModel 
          // The largest constructor: 28 positional arguments. Three of them are not memoized: the
          // default dispatcher comes straight from its factory method, and draftSnapshot() and
          // unsentSnapshot() build new snapshot objects around the singleton draft and unsent
          // stores on each call.
          return (T) new ChatViewModel(singletonCImpl.provideChatRepositoryProvider.get(), singletonCImpl.provideSessionRepositoryProvider.get(), singletonCImpl.modelCatalogStoreProvider.get(), singletonCImpl.provideReasoningPresetStoreProvider.get(), singletonCImpl.provideProfileRepositoryProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.provideModelFavoritesStoreProvider.get(), singletonCImpl.provideModelRecentsStoreProvider.get(), singletonCImpl.pendingShareStoreProvider.get(), singletonCImpl.provideTextToSpeechControllerProvider.get(), singletonCImpl.providePromptStoreProvider.get(), singletonCImpl.provideConfigRepositoryProvider.get(), singletonCImpl.provideSessionRuntimeStoreProvider.get(), singletonCImpl.chatMediaRepositoryProvider.get(), singletonCImpl.chatFileRepositoryProvider.get(), AppModule_ProvideDefaultDispatcherFactory.provideDefaultDispatcher(), singletonCImpl.provideProjectPrefsStoreProvider.get(), singletonCImpl.provideProjectCatalogProvider.get(), singletonCImpl.provideBotSendNoticeStoreProvider.get(), singletonCImpl.draftSnapshot(), singletonCImpl.unsentSnapshot(), singletonCImpl.provideAppScopeProvider.get(), singletonCImpl.provideAccountSessionManagerProvider.get(), singletonCImpl.provideConversationDeviceStoreProvider.get(), singletonCImpl.provideCredentialStoreProvider.get(), singletonCImpl.provideHermesGatewayClientProvider.get(), singletonCImpl.artifactDownloadManagerProvider.get(), singletonCImpl.draftDefaultModelStoreProvider.get());

          case 3: // com.elderex.client.ui.cron.CronDetailViewModel 
          // The three cron view models each take the same tools repository and profile manager
          // instances, so they all work against one shared pair of objects.
          return (T) new CronDetailViewModel(singletonCImpl.provideToolsRepositoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 4: // com.elderex.client.ui.cron.CronEditViewModel 
          return (T) new CronEditViewModel(singletonCImpl.provideToolsRepositoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 5: // com.elderex.client.ui.cron.CronViewModel 
          return (T) new CronViewModel(singletonCImpl.provideToolsRepositoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 6: // com.elderex.client.ui.settings.DiagnosticsViewModel 
          return (T) new DiagnosticsViewModel(singletonCImpl.provideSettingsStoreProvider.get());

          case 7: // com.elderex.client.ui.settings.EnvViewModel 
          return (T) new EnvViewModel(singletonCImpl.provideEnvRepositoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 8: // com.elderex.client.ui.settings.McpSettingsViewModel 
          return (T) new McpSettingsViewModel(singletonCImpl.provideConfigRepositoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 9: // com.elderex.client.ui.settings.MemorySettingsViewModel 
          return (T) new MemorySettingsViewModel(singletonCImpl.provideConfigRepositoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 10: // com.elderex.client.ui.messaging.MessagingSetupViewModel 
          return (T) new MessagingSetupViewModel(singletonCImpl.provideToolsRepositoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 11: // com.elderex.client.ui.messaging.MessagingViewModel 
          return (T) new MessagingViewModel(singletonCImpl.provideToolsRepositoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 12: // com.elderex.client.ui.models.ModelsViewModel 
          // Receives the same model catalog store and reasoning preset store that ChatViewModel
          // gets, so changes made through one are held in objects the other also reads.
          return (T) new ModelsViewModel(singletonCImpl.provideModelRepositoryProvider.get(), singletonCImpl.provideModelFavoritesStoreProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.provideConfigRepositoryProvider.get(), singletonCImpl.modelCatalogStoreProvider.get(), singletonCImpl.provideReasoningPresetStoreProvider.get());

          case 13: // com.elderex.client.ui.settings.NotificationOnboardingViewModel 
          return (T) new NotificationOnboardingViewModel(singletonCImpl.provideNotificationSettingsProvider.get());

          case 14: // com.elderex.client.ui.settings.NotificationsViewModel 
          // Shares the notification settings with NotificationOnboardingViewModel, and the push
          // registration manager with the application and HermesMessagingService.
          return (T) new NotificationsViewModel(singletonCImpl.provideNotificationSettingsProvider.get(), singletonCImpl.notificationMonitoringStrategyStoreProvider.get(), singletonCImpl.providePushRegistrationManagerProvider.get());

          case 15: // com.elderex.client.ui.profiles.ProfileEditViewModel 
          // Receives the SavedStateHandle of the ViewModelCImpl that created this provider, so
          // each profile-edit view model reads its own component's saved state. The default
          // dispatcher is again fetched directly.
          return (T) new ProfileEditViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.provideProfileIdentityStoreProvider.get(), singletonCImpl.provideAvatarPhotoImporterProvider.get(), AppModule_ProvideDefaultDispatcherFactory.provideDefaultDispatcher(), singletonCImpl.provideAccountSessionManagerProvider.get());

          case 16: // com.elderex.client.ui.profiles.ProfilePickerViewModel 
          return (T) new ProfilePickerViewModel(singletonCImpl.profileManagerProvider.get(), singletonCImpl.provideSessionRuntimeStoreProvider.get());

          case 17: // com.elderex.client.ui.sessions.ProjectNamesViewModel 
          return (T) new ProjectNamesViewModel(singletonCImpl.provideProjectCatalogProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.provideProjectPrefsStoreProvider.get());

          case 18: // com.elderex.client.ui.settings.PromptLibraryViewModel 
          return (T) new PromptLibraryViewModel(singletonCImpl.providePromptStoreProvider.get());

          case 19: // com.elderex.client.ui.sessions.SearchViewModel 
          // Also takes the component's SavedStateHandle as its first argument, followed by seven
          // singleton objects.
          return (T) new SearchViewModel(viewModelCImpl.savedStateHandle, singletonCImpl.provideSessionRepositoryProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.provideProjectPrefsStoreProvider.get(), singletonCImpl.providePinStoreProvider.get(), singletonCImpl.provideRecentSearchesStoreProvider.get(), singletonCImpl.provideAccountSessionManagerProvider.get(), singletonCImpl.provideChatRepositoryProvider.get());

          case 20: // com.elderex.client.ui.sessions.SessionPickerViewModel 
          return (T) new SessionPickerViewModel(singletonCImpl.provideSessionRepositoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 21: // com.elderex.client.ui.sessions.SessionsViewModel 
          // Gets fresh DraftSnapshot and UnsentSnapshot objects from the singleton helper methods.
          // They wrap the same DraftStore and UnsentStore that ChatViewModel's snapshots wrap.
          return (T) new SessionsViewModel(singletonCImpl.provideSessionRepositoryProvider.get(), singletonCImpl.provideChatRepositoryProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.providePinStoreProvider.get(), singletonCImpl.provideViewModeStoreProvider.get(), singletonCImpl.provideSessionRuntimeStoreProvider.get(), singletonCImpl.provideToolsRepositoryProvider.get(), singletonCImpl.provideProjectPrefsStoreProvider.get(), singletonCImpl.provideProjectsRepositoryProvider.get(), singletonCImpl.provideProjectCatalogProvider.get(), singletonCImpl.draftSnapshot(), singletonCImpl.unsentSnapshot(), singletonCImpl.provideAccountSessionManagerProvider.get(), singletonCImpl.pendingShareStoreProvider.get());

          case 22: // com.elderex.client.ui.settings.SettingsViewModel 
          return (T) new SettingsViewModel(singletonCImpl.provideSettingsStoreProvider.get(), singletonCImpl.provideHermesRestApiProvider.get(), singletonCImpl.provideOutputHapticsSettingsProvider.get(), singletonCImpl.workspacePreferencesProvider.get());

          case 23: // com.elderex.client.ui.nav.ShellViewModel 
          // Receives the DraftStore itself rather than a snapshot, along with the account model
          // preferences (id 56) that ReasoningPresetStore and ModelFavoritesStore are built on.
          return (T) new ShellViewModel(singletonCImpl.profileManagerProvider.get(), singletonCImpl.provideGatewayHealthMonitorProvider.get(), singletonCImpl.workspacePreferencesProvider.get(), singletonCImpl.provideAccountSessionManagerProvider.get(), singletonCImpl.provideCredentialStoreProvider.get(), singletonCImpl.provideSessionRuntimeStoreProvider.get(), singletonCImpl.provideDraftStoreProvider.get(), singletonCImpl.provideAccountModelPreferencesProvider.get());

          case 24: // com.elderex.client.ui.startup.StartupViewModel 
          // connectionDiagnostics() builds a new ConnectionDiagnostics for each StartupViewModel,
          // while GatewayHealthMonitor gets its own single instance through id 52. The two never
          // share one diagnostics object.
          return (T) new StartupViewModel(singletonCImpl.provideCredentialStoreProvider.get(), singletonCImpl.provideConnectivityCheckerProvider.get(), singletonCImpl.provideChatRepositoryProvider.get(), singletonCImpl.provideSessionRepositoryProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.provideHermesRestApiProvider.get(), singletonCImpl.provideModelRepositoryProvider.get(), singletonCImpl.provideSessionRuntimeStoreProvider.get(), singletonCImpl.foregroundRecoveryCoordinatorProvider.get(), singletonCImpl.connectionDiagnostics(), singletonCImpl.provideAccountSessionManagerProvider.get());

          case 25: // com.elderex.client.ui.tools.ToolsViewModel 
          return (T) new ToolsViewModel(singletonCImpl.provideToolsRepositoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          case 26: // com.elderex.client.update.UpdateViewModel 
          // Receives the same update repository that UpdateBadge wraps and the same ready-notifier
          // that UpdateDownloadService holds.
          return (T) new UpdateViewModel(singletonCImpl.provideUpdateRepositoryProvider.get(), singletonCImpl.updateReadyNotifierProvider.get());

          case 27: // com.elderex.client.ui.usage.UsageViewModel 
          return (T) new UsageViewModel(singletonCImpl.provideAnalyticsRepositoryProvider.get(), singletonCImpl.provideConfigRepositoryProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.provideSettingsStoreProvider.get());

          case 28: // com.elderex.client.ui.settings.VideoCacheViewModel 
          return (T) new VideoCacheViewModel(singletonCImpl.artifactRangeRepositoryProvider.get());

          case 29: // com.elderex.client.ui.admin.SessionAdminViewModel 
          return (T) new SessionAdminViewModel(singletonCImpl.provideSessionRepositoryProvider.get(), singletonCImpl.profileManagerProvider.get());

          // Reached only for an id outside 0 to 29, which the constructor calls in initialize and
          // initialize2 never pass. The id becomes the error's message.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Component meant to outlive activity recreation. It owns the ActivityRetainedLifecycle, creates
   * activity components, and is the ancestor passed to every view-model builder made under it.
   */
  private static final class ActivityRetainedCImpl extends HermesApp_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * DoubleCheck-wrapped, so there is one lifecycle object per retained component, and every
     * activity built under it sees the same one.
     */
    Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // Only id 0 exists for this component's SwitchingProvider. The DoubleCheck wrapper memoizes
      // the lifecycle from the first getActivityRetainedLifecycle() call on.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Each call gives a new activity builder. All activity components made from this retained
      // component share it as their parent and therefore share its lifecycle object.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Same dispatch-by-id scheme as the other SwitchingProviders, limited to the single
     * retained-scope binding.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          // The lifecycle comes from Hilt's own lifecycle module factory, not from an app module.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Service component. It field-injects seven services, drawing every field from singleton
   * providers, so services share instances with activities and view models.
   */
  private static final class ServiceCImpl extends HermesApp_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }

    @Override
    public void injectArtifactTransferJobService(
        ArtifactTransferJobService artifactTransferJobService) {
      // Each public inject method forwards to a private helper, named with a trailing 2, that sets
      // the fields and returns the instance.
      injectArtifactTransferJobService2(artifactTransferJobService);
    }

    @Override
    public void injectArtifactTransferService(ArtifactTransferService artifactTransferService) {
      injectArtifactTransferService2(artifactTransferService);
    }

    @Override
    public void injectGatewayConnectionService(GatewayConnectionService gatewayConnectionService) {
      injectGatewayConnectionService2(gatewayConnectionService);
    }

    @Override
    public void injectLifecycleEventJobService(LifecycleEventJobService lifecycleEventJobService) {
      injectLifecycleEventJobService2(lifecycleEventJobService);
    }

    @Override
    public void injectNotificationTileService(NotificationTileService notificationTileService) {
      injectNotificationTileService2(notificationTileService);
    }

    @Override
    public void injectHermesMessagingService(HermesMessagingService hermesMessagingService) {
      injectHermesMessagingService2(hermesMessagingService);
    }

    @Override
    public void injectUpdateDownloadService(UpdateDownloadService updateDownloadService) {
      injectUpdateDownloadService2(updateDownloadService);
    }

    /**
     * Both artifact transfer services and ArtifactDownloadOpenActivity hold one and the same
     * ArtifactDownloadManager and SettingsStore, because both providers are memoized per
     * SingletonCImpl.
     */
    private ArtifactTransferJobService injectArtifactTransferJobService2(
        ArtifactTransferJobService instance) {
      ArtifactTransferJobService_MembersInjector.injectDownloads(instance, singletonCImpl.artifactDownloadManagerProvider.get());
      ArtifactTransferJobService_MembersInjector.injectSettings(instance, singletonCImpl.provideSettingsStoreProvider.get());
      return instance;
    }

    private ArtifactTransferService injectArtifactTransferService2(
        ArtifactTransferService instance) {
      ArtifactTransferService_MembersInjector.injectDownloads(instance, singletonCImpl.artifactDownloadManagerProvider.get());
      ArtifactTransferService_MembersInjector.injectSettings(instance, singletonCImpl.provideSettingsStoreProvider.get());
      return instance;
    }

    /**
     * Its first get() on lifecycleNotificationDispatcherProvider can build
     * SessionNotificationCoordinator, HermesNotifier, LauncherBadge and the runtime store chain,
     * if nothing has asked for them yet.
     */
    private GatewayConnectionService injectGatewayConnectionService2(
        GatewayConnectionService instance) {
      GatewayConnectionService_MembersInjector.injectClient(instance, singletonCImpl.provideHermesGatewayClientProvider.get());
      GatewayConnectionService_MembersInjector.injectNotifier(instance, singletonCImpl.provideHermesNotifierProvider.get());
      GatewayConnectionService_MembersInjector.injectProfiles(instance, singletonCImpl.profileManagerProvider.get());
      GatewayConnectionService_MembersInjector.injectLifecycleEvents(instance, singletonCImpl.provideLifecycleEventRepositoryProvider.get());
      GatewayConnectionService_MembersInjector.injectLifecycleDispatcher(instance, singletonCImpl.lifecycleNotificationDispatcherProvider.get());
      GatewayConnectionService_MembersInjector.injectRuntimes(instance, singletonCImpl.provideSessionRuntimeStoreProvider.get());
      return instance;
    }

    /**
     * ChannelHealthWatcher (id 77) is requested here and nowhere else in this class, so its first
     * creation happens when this job service is injected.
     */
    private LifecycleEventJobService injectLifecycleEventJobService2(
        LifecycleEventJobService instance) {
      LifecycleEventJobService_MembersInjector.injectEvents(instance, singletonCImpl.provideLifecycleEventRepositoryProvider.get());
      LifecycleEventJobService_MembersInjector.injectDispatcher(instance, singletonCImpl.lifecycleNotificationDispatcherProvider.get());
      LifecycleEventJobService_MembersInjector.injectChannelHealth(instance, singletonCImpl.channelHealthWatcherProvider.get());
      return instance;
    }

    private NotificationTileService injectNotificationTileService2(
        NotificationTileService instance) {
      NotificationTileService_MembersInjector.injectSettings(instance, singletonCImpl.provideNotificationSettingsProvider.get());
      NotificationTileService_MembersInjector.injectStrategies(instance, singletonCImpl.notificationMonitoringStrategyStoreProvider.get());
      NotificationTileService_MembersInjector.injectRuntimes(instance, singletonCImpl.provideSessionRuntimeStoreProvider.get());
      NotificationTileService_MembersInjector.injectLanguages(instance, singletonCImpl.appLanguageProvider.get());
      return instance;
    }

    /**
     * The push message handler (id 78) is built from the same notification settings, lifecycle
     * event repository and dispatcher that the gateway connection service above receives.
     */
    private HermesMessagingService injectHermesMessagingService2(HermesMessagingService instance) {
      HermesMessagingService_MembersInjector.injectHandler(instance, singletonCImpl.providePushMessageHandlerProvider.get());
      HermesMessagingService_MembersInjector.injectRegistration(instance, singletonCImpl.providePushRegistrationManagerProvider.get());
      return instance;
    }

    private UpdateDownloadService injectUpdateDownloadService2(UpdateDownloadService instance) {
      // UpdateDownloadEngine here is the same instance that UpdateRepositoryContract (id 54) and
      // UpdateDownloadActionReceiver receive.
      UpdateDownloadService_MembersInjector.injectEngine(instance, singletonCImpl.updateDownloadEngineProvider.get());
      UpdateDownloadService_MembersInjector.injectSettings(instance, singletonCImpl.provideSettingsStoreProvider.get());
      UpdateDownloadService_MembersInjector.injectReady(instance, singletonCImpl.updateReadyNotifierProvider.get());
      return instance;
    }
  }

  /**
   * Root component. It owns every app-wide provider, keyed by ids 0 to 78 in its
   * SwitchingProvider, and field-injects the application and three broadcast receivers.
   */
  private static final class SingletonCImpl extends HermesApp_HiltComponents.SingletonC {
    private final ApplicationContextModule applicationContextModule;

    /**
     * Self-reference passed to each SwitchingProvider and child builder. The field initializer
     * assigns it before the constructor body runs, so it can be used inside the initialize
     * methods.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * Each provider field is assigned once during construction and read by SwitchingProvider.get()
     * at request time. Every one is a DoubleCheck except the session manager field, which holds a
     * DelegateFactory whose delegate is a DoubleCheck.
     */
    Provider<SettingsStore> provideSettingsStoreProvider;

    Provider<FeedbackReporter> provideFeedbackReporterProvider;

    Provider<NotificationSettings> provideNotificationSettingsProvider;

    /**
     * Three OkHttpClient providers (ids 7, 8 and 47) sit in separately named fields, each backed
     * by a different factory method. The field a binding reads decides which client it gets.
     */
    Provider<OkHttpClient> provideOkHttpClientProvider;

    /**
     * Used by the account API and, together with the general client, by the gateway client and the
     * REST API.
     */
    Provider<OkHttpClient> provideAccountHttpClientProvider;

    Provider<Json> provideJsonProvider;

    Provider<CoroutineScope> provideAppScopeProvider;

    Provider<EncryptedCredentialStore> provideEncryptedCredentialStoreProvider;

    Provider<AccountSessionStore> provideAccountSessionStoreProvider;

    Provider<AccountApi> provideAccountApiProvider;

    Provider<PushPlatform> providePushPlatformProvider;

    Provider<PushRegistrationManager> providePushRegistrationManagerProvider;

    Provider<ModelPreferenceCacheStore> provideModelPreferenceCacheProvider;

    /**
     * Declared as a Provider but assigned a DelegateFactory in initialize, so it can be referenced
     * before its real provider exists; the cycle note sits there.
     */
    Provider<AccountSessionManager> provideAccountSessionManagerProvider;

    Provider<HermesGatewayClient> provideHermesGatewayClientProvider;

    Provider<ChatRepository> provideChatRepositoryProvider;

    Provider<RoutedRestRecoverySignal> provideRoutedRestRecoverySignalProvider;

    Provider<HermesRestApi> provideHermesRestApiProvider;

    Provider<ProfileRepository> provideProfileRepositoryProvider;

    Provider<ProfileManager> profileManagerProvider;

    Provider<SessionReadStore> provideSessionReadStoreProvider;

    Provider<SessionPhaseStore> provideSessionPhaseStoreProvider;

    Provider<ConversationDeviceStore> provideConversationDeviceStoreProvider;

    Provider<TranscriptStore> provideTranscriptStoreProvider;

    Provider<ChatFileRepository> chatFileRepositoryProvider;

    Provider<SessionRepository> provideSessionRepositoryProvider;

    Provider<ChatMediaRepository> chatMediaRepositoryProvider;

    Provider<SessionRuntimeStore> provideSessionRuntimeStoreProvider;

    Provider<LifecycleEventCursorStore> lifecycleEventCursorStoreProvider;

    Provider<LifecycleEventRepository> provideLifecycleEventRepositoryProvider;

    Provider<AppLanguageProvider> appLanguageProvider;

    Provider<ProfileIdentityStore> provideProfileIdentityStoreProvider;

    Provider<HermesNotifier> provideHermesNotifierProvider;

    Provider<LauncherBadge> provideLauncherBadgeProvider;

    Provider<SessionNotificationCoordinator> sessionNotificationCoordinatorProvider;

    Provider<LifecycleNotificationDispatcher> lifecycleNotificationDispatcherProvider;

    Provider<NotificationMonitoringStrategyStore> notificationMonitoringStrategyStoreProvider;

    Provider<CredentialStore> provideCredentialStoreProvider;

    Provider<LifecycleMonitoringCoordinator> lifecycleMonitoringCoordinatorProvider;

    Provider<ConfigRepository> provideConfigRepositoryProvider;

    Provider<DraftDefaultModelStore> draftDefaultModelStoreProvider;

    Provider<ModelRepository> provideModelRepositoryProvider;

    Provider<ConnectivityChecker> provideConnectivityCheckerProvider;

    Provider<ModelCatalogStore> modelCatalogStoreProvider;

    Provider<ArtifactRangeRepository> artifactRangeRepositoryProvider;

    Provider<ArtifactDownloadManager> artifactDownloadManagerProvider;

    /**
     * Read by the update download engine, the update repository and each ConnectionDiagnostics.
     */
    Provider<OkHttpClient> provideUpdateHttpClientProvider;

    Provider<UpdateDownloadEngine> updateDownloadEngineProvider;

    Provider<PendingShareStore> pendingShareStoreProvider;

    Provider<ForegroundRecoveryCoordinator> foregroundRecoveryCoordinatorProvider;

    Provider<AccountClock> provideAccountClockProvider;

    Provider<ToolsRepository> provideToolsRepositoryProvider;

    Provider<GatewayHealthMonitor> provideGatewayHealthMonitorProvider;

    Provider<UpdateBadge> updateBadgeProvider;

    Provider<UpdateRepositoryContract> provideUpdateRepositoryProvider;

    Provider<AccountModelPreferences> provideAccountModelPreferencesProvider;

    Provider<ReasoningPresetStore> provideReasoningPresetStoreProvider;

    Provider<InstanceModelPreferences> instanceModelPreferencesProvider;

    Provider<ModelFavoritesStore> provideModelFavoritesStoreProvider;

    Provider<ModelRecentsStore> provideModelRecentsStoreProvider;

    Provider<TextToSpeechController> provideTextToSpeechControllerProvider;

    Provider<PromptStore> providePromptStoreProvider;

    Provider<ProjectPrefsStore> provideProjectPrefsStoreProvider;

    Provider<ProjectsRepository> provideProjectsRepositoryProvider;

    Provider<ProjectCatalog> provideProjectCatalogProvider;

    Provider<BotSendNoticeStore> provideBotSendNoticeStoreProvider;

    Provider<DraftStore> provideDraftStoreProvider;

    Provider<UnsentStore> provideUnsentStoreProvider;

    Provider<EnvRepository> provideEnvRepositoryProvider;

    Provider<AvatarPhotoImporter> provideAvatarPhotoImporterProvider;

    Provider<PinStore> providePinStoreProvider;

    Provider<RecentSearchesStore> provideRecentSearchesStoreProvider;

    Provider<ViewModeStore> provideViewModeStoreProvider;

    Provider<OutputHapticsSettings> provideOutputHapticsSettingsProvider;

    Provider<WorkspacePreferences> workspacePreferencesProvider;

    Provider<UpdateReadyNotifier> updateReadyNotifierProvider;

    Provider<AnalyticsRepository> provideAnalyticsRepositoryProvider;

    Provider<ChannelHealthWatcher> channelHealthWatcherProvider;

    Provider<PushMessageHandler> providePushMessageHandlerProvider;

    /**
     * Runs the four initialize methods in order. None of them calls get(), so the constructor only
     * allocates providers and builds no app objects; each object is first created on its first
     * request afterward.
     */
    SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);
      initialize2(applicationContextModuleParam);
      initialize3(applicationContextModuleParam);
      initialize4(applicationContextModuleParam);

    }

    /**
     * Not memoized: each call creates a new RelayLifecycleEventsSource. Its only caller in this
     * class is case 29, whose result is memoized, so the lifecycle event repository keeps one
     * source.
     */
    RelayLifecycleEventsSource relayLifecycleEventsSource() {
      return new RelayLifecycleEventsSource(provideHermesRestApiProvider.get(), provideAccountSessionManagerProvider.get());
    }

    /**
     * Not memoized either. GatewayHealthMonitor (id 52) and each StartupViewModel get separate
     * instances, built from the update client, credential store and session manager.
     */
    ConnectionDiagnostics connectionDiagnostics() {
      return new ConnectionDiagnostics(provideUpdateHttpClientProvider.get(), provideCredentialStoreProvider.get(), provideAccountSessionManagerProvider.get());
    }

    /**
     * Builds a new DraftSnapshot on each call around the single DraftStore, so ChatViewModel and
     * SessionsViewModel each get their own snapshot object.
     */
    DraftSnapshot draftSnapshot() {
      return AppModule_ProvideDraftSnapshotFactory.provideDraftSnapshot(provideDraftStoreProvider.get());
    }

    /**
     * Same pattern as draftSnapshot(), around the singleton UnsentStore.
     */
    UnsentSnapshot unsentSnapshot() {
      return AppModule_ProvideUnsentSnapshotFactory.provideUnsentSnapshot(provideUnsentStoreProvider.get());
    }

    /**
     * Fields are assigned roughly in dependency order rather than id order; for example 13 before
     * 12, and 6 before 5. The order does not change what is built, because get() reads these
     * fields only after the constructor has finished.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      this.provideSettingsStoreProvider = DoubleCheck.provider(new SwitchingProvider<SettingsStore>(singletonCImpl, 0));
      this.provideFeedbackReporterProvider = DoubleCheck.provider(new SwitchingProvider<FeedbackReporter>(singletonCImpl, 1));
      // Id 3 is wired here, while id 2 waits until initialize2, after the many providers it
      // depends on.
      this.provideNotificationSettingsProvider = DoubleCheck.provider(new SwitchingProvider<NotificationSettings>(singletonCImpl, 3));
      this.provideOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 7));
      this.provideAccountHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 8));
      this.provideJsonProvider = DoubleCheck.provider(new SwitchingProvider<Json>(singletonCImpl, 9));
      this.provideAppScopeProvider = DoubleCheck.provider(new SwitchingProvider<CoroutineScope>(singletonCImpl, 10));
      this.provideEncryptedCredentialStoreProvider = DoubleCheck.provider(new SwitchingProvider<EncryptedCredentialStore>(singletonCImpl, 13));
      this.provideAccountSessionStoreProvider = DoubleCheck.provider(new SwitchingProvider<AccountSessionStore>(singletonCImpl, 12));
      this.provideAccountApiProvider = DoubleCheck.provider(new SwitchingProvider<AccountApi>(singletonCImpl, 14));
      this.providePushPlatformProvider = DoubleCheck.provider(new SwitchingProvider<PushPlatform>(singletonCImpl, 16));
      // Placeholder for the session manager. AccountSessionManager (id 11) needs the push
      // registration manager, and the push registration manager (id 15) needs the session manager.
      // The DelegateFactory lets provider 15 be set up against this field before provider 11
      // exists; calling get() on it before setDelegate runs throws IllegalStateException.
      this.provideAccountSessionManagerProvider = new DelegateFactory<AccountSessionManager>();
      // Wired against the placeholder above. When get() runs, its SwitchingProvider reads the
      // session manager field, which by then holds the filled-in DelegateFactory.
      this.providePushRegistrationManagerProvider = DoubleCheck.provider(new SwitchingProvider<PushRegistrationManager>(singletonCImpl, 15));
      this.provideModelPreferenceCacheProvider = DoubleCheck.provider(new SwitchingProvider<ModelPreferenceCacheStore>(singletonCImpl, 17));
      // Installs the real memoized provider behind the placeholder; a DelegateFactory accepts
      // setDelegate only once. The cycle builds without recursion because case 11 receives push
      // registration as DoubleCheck.lazy: creating the session manager does not create the push
      // manager, and a later get() on 15 finds the session manager already built.
      DelegateFactory.setDelegate(provideAccountSessionManagerProvider, DoubleCheck.provider(new SwitchingProvider<AccountSessionManager>(singletonCImpl, 11)));
      // The gateway client (6) comes before the chat repository (5) because the repository is
      // built from it.
      this.provideHermesGatewayClientProvider = DoubleCheck.provider(new SwitchingProvider<HermesGatewayClient>(singletonCImpl, 6));
      this.provideChatRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ChatRepository>(singletonCImpl, 5));
      this.provideRoutedRestRecoverySignalProvider = DoubleCheck.provider(new SwitchingProvider<RoutedRestRecoverySignal>(singletonCImpl, 21));
      this.provideHermesRestApiProvider = DoubleCheck.provider(new SwitchingProvider<HermesRestApi>(singletonCImpl, 20));
      this.provideProfileRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ProfileRepository>(singletonCImpl, 19));
      this.profileManagerProvider = DoubleCheck.provider(new SwitchingProvider<ProfileManager>(singletonCImpl, 18));
      this.provideSessionReadStoreProvider = DoubleCheck.provider(new SwitchingProvider<SessionReadStore>(singletonCImpl, 22));
      this.provideSessionPhaseStoreProvider = DoubleCheck.provider(new SwitchingProvider<SessionPhaseStore>(singletonCImpl, 23));
      this.provideConversationDeviceStoreProvider = DoubleCheck.provider(new SwitchingProvider<ConversationDeviceStore>(singletonCImpl, 25));
      this.provideTranscriptStoreProvider = DoubleCheck.provider(new SwitchingProvider<TranscriptStore>(singletonCImpl, 26));
    }

    @SuppressWarnings("unchecked")
    private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
      // The chat file repository (27) is wired before the session repository (24), which takes it
      // as an argument.
      this.chatFileRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ChatFileRepository>(singletonCImpl, 27));
      this.provideSessionRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<SessionRepository>(singletonCImpl, 24));
      this.chatMediaRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ChatMediaRepository>(singletonCImpl, 28));
      // The session runtime store (id 4) is wired after the session repository and chat media
      // repository it depends on.
      this.provideSessionRuntimeStoreProvider = DoubleCheck.provider(new SwitchingProvider<SessionRuntimeStore>(singletonCImpl, 4));
      this.lifecycleEventCursorStoreProvider = DoubleCheck.provider(new SwitchingProvider<LifecycleEventCursorStore>(singletonCImpl, 30));
      this.provideLifecycleEventRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<LifecycleEventRepository>(singletonCImpl, 29));
      this.appLanguageProvider = DoubleCheck.provider(new SwitchingProvider<AppLanguageProvider>(singletonCImpl, 34));
      this.provideProfileIdentityStoreProvider = DoubleCheck.provider(new SwitchingProvider<ProfileIdentityStore>(singletonCImpl, 35));
      this.provideHermesNotifierProvider = DoubleCheck.provider(new SwitchingProvider<HermesNotifier>(singletonCImpl, 33));
      this.provideLauncherBadgeProvider = DoubleCheck.provider(new SwitchingProvider<LauncherBadge>(singletonCImpl, 36));
      this.sessionNotificationCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<SessionNotificationCoordinator>(singletonCImpl, 32));
      this.lifecycleNotificationDispatcherProvider = DoubleCheck.provider(new SwitchingProvider<LifecycleNotificationDispatcher>(singletonCImpl, 31));
      this.notificationMonitoringStrategyStoreProvider = DoubleCheck.provider(new SwitchingProvider<NotificationMonitoringStrategyStore>(singletonCImpl, 37));
      this.provideCredentialStoreProvider = DoubleCheck.provider(new SwitchingProvider<CredentialStore>(singletonCImpl, 38));
      // LifecycleMonitoringCoordinator (id 2) comes late because its constructor pulls ten
      // dependencies, including the dispatcher and strategy store wired just above.
      this.lifecycleMonitoringCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<LifecycleMonitoringCoordinator>(singletonCImpl, 2));
      this.provideConfigRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ConfigRepository>(singletonCImpl, 40));
      this.draftDefaultModelStoreProvider = DoubleCheck.provider(new SwitchingProvider<DraftDefaultModelStore>(singletonCImpl, 39));
      this.provideModelRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ModelRepository>(singletonCImpl, 42));
      this.provideConnectivityCheckerProvider = DoubleCheck.provider(new SwitchingProvider<ConnectivityChecker>(singletonCImpl, 43));
      this.modelCatalogStoreProvider = DoubleCheck.provider(new SwitchingProvider<ModelCatalogStore>(singletonCImpl, 41));
      this.artifactRangeRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ArtifactRangeRepository>(singletonCImpl, 44));
      this.artifactDownloadManagerProvider = DoubleCheck.provider(new SwitchingProvider<ArtifactDownloadManager>(singletonCImpl, 45));
      // The update HTTP client (47) is wired before the update engine (46) that reads it.
      this.provideUpdateHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 47));
      this.updateDownloadEngineProvider = DoubleCheck.provider(new SwitchingProvider<UpdateDownloadEngine>(singletonCImpl, 46));
      this.pendingShareStoreProvider = DoubleCheck.provider(new SwitchingProvider<PendingShareStore>(singletonCImpl, 48));
    }

    @SuppressWarnings("unchecked")
    private void initialize3(final ApplicationContextModule applicationContextModuleParam) {
      // Third batch. Like the others, this method only assigns providers and builds nothing.
      this.foregroundRecoveryCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<ForegroundRecoveryCoordinator>(singletonCImpl, 49));
      this.provideAccountClockProvider = DoubleCheck.provider(new SwitchingProvider<AccountClock>(singletonCImpl, 50));
      this.provideToolsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ToolsRepository>(singletonCImpl, 51));
      this.provideGatewayHealthMonitorProvider = DoubleCheck.provider(new SwitchingProvider<GatewayHealthMonitor>(singletonCImpl, 52));
      this.provideUpdateRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<UpdateRepositoryContract>(singletonCImpl, 54));
      this.updateBadgeProvider = DoubleCheck.provider(new SwitchingProvider<UpdateBadge>(singletonCImpl, 53));
      this.provideAccountModelPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<AccountModelPreferences>(singletonCImpl, 56));
      this.provideReasoningPresetStoreProvider = DoubleCheck.provider(new SwitchingProvider<ReasoningPresetStore>(singletonCImpl, 55));
      this.instanceModelPreferencesProvider = DoubleCheck.provider(new SwitchingProvider<InstanceModelPreferences>(singletonCImpl, 58));
      this.provideModelFavoritesStoreProvider = DoubleCheck.provider(new SwitchingProvider<ModelFavoritesStore>(singletonCImpl, 57));
      this.provideModelRecentsStoreProvider = DoubleCheck.provider(new SwitchingProvider<ModelRecentsStore>(singletonCImpl, 59));
      this.provideTextToSpeechControllerProvider = DoubleCheck.provider(new SwitchingProvider<TextToSpeechController>(singletonCImpl, 60));
      this.providePromptStoreProvider = DoubleCheck.provider(new SwitchingProvider<PromptStore>(singletonCImpl, 61));
      this.provideProjectPrefsStoreProvider = DoubleCheck.provider(new SwitchingProvider<ProjectPrefsStore>(singletonCImpl, 62));
      this.provideProjectsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ProjectsRepository>(singletonCImpl, 64));
      this.provideProjectCatalogProvider = DoubleCheck.provider(new SwitchingProvider<ProjectCatalog>(singletonCImpl, 63));
      this.provideBotSendNoticeStoreProvider = DoubleCheck.provider(new SwitchingProvider<BotSendNoticeStore>(singletonCImpl, 65));
      this.provideDraftStoreProvider = DoubleCheck.provider(new SwitchingProvider<DraftStore>(singletonCImpl, 66));
      this.provideUnsentStoreProvider = DoubleCheck.provider(new SwitchingProvider<UnsentStore>(singletonCImpl, 67));
      this.provideEnvRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<EnvRepository>(singletonCImpl, 68));
      this.provideAvatarPhotoImporterProvider = DoubleCheck.provider(new SwitchingProvider<AvatarPhotoImporter>(singletonCImpl, 69));
      this.providePinStoreProvider = DoubleCheck.provider(new SwitchingProvider<PinStore>(singletonCImpl, 70));
      this.provideRecentSearchesStoreProvider = DoubleCheck.provider(new SwitchingProvider<RecentSearchesStore>(singletonCImpl, 71));
      this.provideViewModeStoreProvider = DoubleCheck.provider(new SwitchingProvider<ViewModeStore>(singletonCImpl, 72));
      this.provideOutputHapticsSettingsProvider = DoubleCheck.provider(new SwitchingProvider<OutputHapticsSettings>(singletonCImpl, 73));
    }

    /**
     * Last batch. Once it returns, every field that any SwitchingProvider case reads has been
     * assigned.
     */
    @SuppressWarnings("unchecked")
    private void initialize4(final ApplicationContextModule applicationContextModuleParam) {
      this.workspacePreferencesProvider = DoubleCheck.provider(new SwitchingProvider<WorkspacePreferences>(singletonCImpl, 74));
      this.updateReadyNotifierProvider = DoubleCheck.provider(new SwitchingProvider<UpdateReadyNotifier>(singletonCImpl, 75));
      this.provideAnalyticsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AnalyticsRepository>(singletonCImpl, 76));
      this.channelHealthWatcherProvider = DoubleCheck.provider(new SwitchingProvider<ChannelHealthWatcher>(singletonCImpl, 77));
      this.providePushMessageHandlerProvider = DoubleCheck.provider(new SwitchingProvider<PushMessageHandler>(singletonCImpl, 78));
    }

    @Override
    public void injectHermesApp(HermesApp hermesApp) {
      // Called for the application object; forwards to the helper that sets its fields.
      injectHermesApp2(hermesApp);
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // Returns an empty set, so no value is contributed for this Hilt option and Hilt keeps its
      // default behavior.
      return ImmutableSet.<Boolean>of();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each call gives a new retained-component builder. Each retained component gets its own
      // lifecycle object and is the ancestor of its own view-model components.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Each service gets a new builder and a ServiceCImpl that shares this singleton.
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Injecting the application builds much of the graph early. For example,
     * lifecycleMonitoringCoordinatorProvider.get() builds the runtime store, lifecycle event
     * repository, dispatcher, gateway client and session manager chain if they do not exist yet.
     */
    private HermesApp injectHermesApp2(HermesApp instance) {
      HermesApp_MembersInjector.injectSettingsStore(instance, provideSettingsStoreProvider.get());
      HermesApp_MembersInjector.injectFeedbackReporter(instance, provideFeedbackReporterProvider.get());
      HermesApp_MembersInjector.injectLifecycleMonitoring(instance, lifecycleMonitoringCoordinatorProvider.get());
      HermesApp_MembersInjector.injectDraftDefaults(instance, draftDefaultModelStoreProvider.get());
      HermesApp_MembersInjector.injectModelCatalog(instance, modelCatalogStoreProvider.get());
      HermesApp_MembersInjector.injectNotifier(instance, provideHermesNotifierProvider.get());
      HermesApp_MembersInjector.injectSessionNotifications(instance, sessionNotificationCoordinatorProvider.get());
      // Passes a Lazy instead of the repository, so ArtifactRangeRepository is not built during
      // application injection. The Lazy wraps the memoizing provider, so its first get() builds
      // the same instance ArtifactDownloadManager receives, and later calls reuse it.
      HermesApp_MembersInjector.injectVideoCache(instance, DoubleCheck.lazy(artifactRangeRepositoryProvider));
      // Asking for id 15 here first resolves the session manager, if it is not built yet, and then
      // the push registration manager, with no recursion because the session manager holds push
      // registration only as a Lazy.
      HermesApp_MembersInjector.injectPushRegistration(instance, providePushRegistrationManagerProvider.get());
      return instance;
    }

    @Override
    public void injectArtifactDownloadActionReceiver(
        ArtifactDownloadActionReceiver artifactDownloadActionReceiver) {
      // Broadcast receivers are injected from the singleton component directly, since they have no
      // activity or service parent.
      injectArtifactDownloadActionReceiver2(artifactDownloadActionReceiver);
    }

    @Override
    public void injectNotificationActionReceiver(
        NotificationActionReceiver notificationActionReceiver) {
      injectNotificationActionReceiver2(notificationActionReceiver);
    }

    @Override
    public void injectUpdateDownloadActionReceiver(
        UpdateDownloadActionReceiver updateDownloadActionReceiver) {
      injectUpdateDownloadActionReceiver2(updateDownloadActionReceiver);
    }

    private ArtifactDownloadActionReceiver injectArtifactDownloadActionReceiver2(
        ArtifactDownloadActionReceiver instance) {
      ArtifactDownloadActionReceiver_MembersInjector.injectDownloads(instance, artifactDownloadManagerProvider.get());
      return instance;
    }

    private NotificationActionReceiver injectNotificationActionReceiver2(
        NotificationActionReceiver instance) {
      // Five singletons. The session notification coordinator injected here is the same instance
      // the application holds.
      NotificationActionReceiver_MembersInjector.injectChat(instance, provideChatRepositoryProvider.get());
      NotificationActionReceiver_MembersInjector.injectRuntimes(instance, provideSessionRuntimeStoreProvider.get());
      NotificationActionReceiver_MembersInjector.injectNotifications(instance, sessionNotificationCoordinatorProvider.get());
      NotificationActionReceiver_MembersInjector.injectAccountSessions(instance, provideAccountSessionManagerProvider.get());
      NotificationActionReceiver_MembersInjector.injectLanguages(instance, appLanguageProvider.get());
      return instance;
    }

    private UpdateDownloadActionReceiver injectUpdateDownloadActionReceiver2(
        UpdateDownloadActionReceiver instance) {
      // Receives the same UpdateDownloadEngine that UpdateDownloadService gets.
      UpdateDownloadActionReceiver_MembersInjector.injectEngine(instance, updateDownloadEngineProvider.get());
      return instance;
    }

    /**
     * Dispatches construction for ids 0 to 78, and every instance is wrapped by DoubleCheck in the
     * initialize methods. A case body therefore runs once per SingletonCImpl, unless it throws;
     * DoubleCheck then stores nothing, and the next request tries again.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Dependencies are fetched through the singleton's provider fields at call time.
        // Requesting one binding can therefore build a chain of others, depth-first, in argument
        // order.
        switch (id) {
          case 0: // com.elderex.client.data.repository.SettingsStore 
          // provideContext is called again for each binding that needs a Context, and each call
          // takes the context from the same ApplicationContextModule given to the builder.
          return (T) AppModule_ProvideSettingsStoreFactory.provideSettingsStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 1: // com.elderex.client.data.feedback.FeedbackReporter 
          return (T) AppModule_ProvideFeedbackReporterFactory.provideFeedbackReporter(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 2: // com.elderex.client.notifications.LifecycleMonitoringCoordinator 
          // Ten arguments. Building the coordinator also builds the notification settings, runtime
          // store, lifecycle event repository and dispatcher chains, if they do not exist yet.
          return (T) new LifecycleMonitoringCoordinator(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideNotificationSettingsProvider.get(), singletonCImpl.provideSessionRuntimeStoreProvider.get(), singletonCImpl.provideLifecycleEventRepositoryProvider.get(), singletonCImpl.lifecycleNotificationDispatcherProvider.get(), singletonCImpl.notificationMonitoringStrategyStoreProvider.get(), singletonCImpl.provideHermesGatewayClientProvider.get(), singletonCImpl.provideCredentialStoreProvider.get(), singletonCImpl.provideAppScopeProvider.get(), singletonCImpl.provideAccountSessionManagerProvider.get());

          case 3: // com.elderex.client.data.repository.NotificationSettings 
          return (T) AppModule_ProvideNotificationSettingsFactory.provideNotificationSettings(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 4: // com.elderex.client.data.progress.SessionRuntimeStore 
          // Worked order on a cold graph: chat repository (5), app scope (10), profile manager
          // (18), read store (22), phase store (23), session repository (24), chat media
          // repository (28), then the session manager (11). Each is built on its first get() and
          // reused after.
          return (T) AppModule_ProvideSessionRuntimeStoreFactory.provideSessionRuntimeStore(singletonCImpl.provideChatRepositoryProvider.get(), singletonCImpl.provideAppScopeProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.provideSessionReadStoreProvider.get(), singletonCImpl.provideSessionPhaseStoreProvider.get(), singletonCImpl.provideSessionRepositoryProvider.get(), singletonCImpl.chatMediaRepositoryProvider.get(), singletonCImpl.provideAccountSessionManagerProvider.get());

          case 5: // com.elderex.client.data.repository.ChatRepository 
          // Worked trace on a cold graph: get() on id 5 first needs id 6. Id 6 builds the general
          // client (7), account client (8), Json (9), app scope (10) and session manager (11). Id
          // 11 in turn builds 13, then 12, 14 and 17, and takes 15 only as a Lazy. Only after that
          // is the chat repository made from the gateway client.
          return (T) AppModule_ProvideChatRepositoryFactory.provideChatRepository(singletonCImpl.provideHermesGatewayClientProvider.get());

          case 6: // com.elderex.client.data.network.HermesGatewayClient 
          // Takes both the general and the account client. Its session manager comes through the
          // DelegateFactory field, which yields the same memoized instance as everywhere else.
          return (T) AppModule_ProvideHermesGatewayClientFactory.provideHermesGatewayClient(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideAccountHttpClientProvider.get(), singletonCImpl.provideJsonProvider.get(), singletonCImpl.provideAppScopeProvider.get(), singletonCImpl.provideAccountSessionManagerProvider.get());

          case 7: // okhttp3.OkHttpClient 
          // Ids 7, 8 and 47 each call their own factory method and have their own DoubleCheck, so
          // memoizing one client never returns another binding's client.
          return (T) AppModule_ProvideOkHttpClientFactory.provideOkHttpClient();

          case 8: // okhttp3.OkHttpClient 
          return (T) AppModule_ProvideAccountHttpClientFactory.provideAccountHttpClient();

          case 9: // kotlinx.serialization.json.Json 
          return (T) AppModule_ProvideJsonFactory.provideJson();

          case 10: // kotlinx.coroutines.CoroutineScope 
          return (T) AppModule_ProvideAppScopeFactory.provideAppScope();

          case 11: // com.elderex.client.data.auth.AccountSessionManager 
          // Push registration arrives as DoubleCheck.lazy over provider 15, so the push manager is
          // built only when the session manager first calls get() on it. That later get() receives
          // this session manager from the memoized provider. A get() on the Lazy while this case
          // is still running would re-enter id 11 before it is stored.
          return (T) AppModule_ProvideAccountSessionManagerFactory.provideAccountSessionManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideAccountSessionStoreProvider.get(), singletonCImpl.provideAccountApiProvider.get(), DoubleCheck.lazy(singletonCImpl.providePushRegistrationManagerProvider), singletonCImpl.provideModelPreferenceCacheProvider.get());

          case 12: // com.elderex.client.data.auth.AccountSessionStore 
          // The account session store is built from the EncryptedCredentialStore (13), which the
          // credential store (38) and conversation device store (25) also wrap.
          return (T) AppModule_ProvideAccountSessionStoreFactory.provideAccountSessionStore(singletonCImpl.provideEncryptedCredentialStoreProvider.get());

          case 13: // com.elderex.client.data.auth.EncryptedCredentialStore 
          return (T) AppModule_ProvideEncryptedCredentialStoreFactory.provideEncryptedCredentialStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 14: // com.elderex.client.data.network.AccountApi 
          // Uses the account client (8) and the shared Json (9), the same Json the gateway client,
          // REST API, update engine and projects repository receive.
          return (T) AppModule_ProvideAccountApiFactory.provideAccountApi(singletonCImpl.provideAccountHttpClientProvider.get(), singletonCImpl.provideJsonProvider.get());

          case 15: // com.elderex.client.notifications.push.PushRegistrationManager 
          // Receives the session manager directly. By the time anything asks for id 15, either the
          // session manager already exists or this call creates it first.
          return (T) PushModule_ProvidePushRegistrationManagerFactory.providePushRegistrationManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.providePushPlatformProvider.get(), singletonCImpl.provideAccountSessionManagerProvider.get(), singletonCImpl.provideAccountApiProvider.get(), singletonCImpl.provideNotificationSettingsProvider.get(), singletonCImpl.provideAppScopeProvider.get());

          case 16: // com.elderex.client.notifications.push.PushPlatform 
          return (T) PushModule_ProvidePushPlatformFactory.providePushPlatform(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 17: // com.elderex.client.data.sync.ModelPreferenceCacheStore 
          return (T) AppModule_ProvideModelPreferenceCacheFactory.provideModelPreferenceCache(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 18: // com.elderex.client.data.repository.ProfileManager 
          // ProfileManager is constructed directly, with no module method, from the profile
          // repository; on first use that repository pulls in the REST API (20) and the recovery
          // signal (21).
          return (T) new ProfileManager(singletonCImpl.provideProfileRepositoryProvider.get(), singletonCImpl.provideAccountSessionManagerProvider.get());

          case 19: // com.elderex.client.data.repository.ProfileRepository 
          return (T) AppModule_ProvideProfileRepositoryFactory.provideProfileRepository(singletonCImpl.provideHermesRestApiProvider.get());

          case 20: // com.elderex.client.data.network.HermesRestApi 
          // The REST API shares the general and account clients and Json with the gateway client,
          // plus the recovery signal (21) that GatewayHealthMonitor also receives.
          return (T) AppModule_ProvideHermesRestApiFactory.provideHermesRestApi(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideAccountHttpClientProvider.get(), singletonCImpl.provideJsonProvider.get(), singletonCImpl.provideAccountSessionManagerProvider.get(), singletonCImpl.provideRoutedRestRecoverySignalProvider.get());

          case 21: // com.elderex.client.data.network.RoutedRestRecoverySignal 
          return (T) AppModule_ProvideRoutedRestRecoverySignalFactory.provideRoutedRestRecoverySignal();

          case 22: // com.elderex.client.data.repository.SessionReadStore 
          return (T) AppModule_ProvideSessionReadStoreFactory.provideSessionReadStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 23: // com.elderex.client.data.repository.SessionPhaseStore 
          return (T) AppModule_ProvideSessionPhaseStoreFactory.provideSessionPhaseStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 24: // com.elderex.client.data.repository.SessionRepository 
          // Seven arguments, among them the chat file repository (27), itself built from the REST
          // API and the session manager.
          return (T) AppModule_ProvideSessionRepositoryFactory.provideSessionRepository(singletonCImpl.provideHermesRestApiProvider.get(), singletonCImpl.provideHermesGatewayClientProvider.get(), singletonCImpl.provideAppScopeProvider.get(), singletonCImpl.provideAccountSessionManagerProvider.get(), singletonCImpl.provideConversationDeviceStoreProvider.get(), singletonCImpl.provideTranscriptStoreProvider.get(), singletonCImpl.chatFileRepositoryProvider.get());

          case 25: // com.elderex.client.data.auth.ConversationDeviceStore 
          return (T) AppModule_ProvideConversationDeviceStoreFactory.provideConversationDeviceStore(singletonCImpl.provideEncryptedCredentialStoreProvider.get());

          case 26: // com.elderex.client.data.repository.TranscriptStore 
          return (T) AppModule_ProvideTranscriptStoreFactory.provideTranscriptStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 27: // com.elderex.client.data.repository.ChatFileRepository 
          return (T) new ChatFileRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideHermesRestApiProvider.get(), singletonCImpl.provideAccountSessionManagerProvider.get());

          case 28: // com.elderex.client.data.repository.ChatMediaRepository 
          return (T) new ChatMediaRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideHermesRestApiProvider.get());

          case 29: // com.elderex.client.data.repository.LifecycleEventRepository 
          // Uses relayLifecycleEventsSource(), which builds a new source from the REST API and the
          // session manager. Because this case is memoized, the repository keeps that one source.
          return (T) LifecycleEventModule_ProvideLifecycleEventRepositoryFactory.provideLifecycleEventRepository(singletonCImpl.relayLifecycleEventsSource(), singletonCImpl.lifecycleEventCursorStoreProvider.get());

          case 30: // com.elderex.client.data.repository.LifecycleEventCursorStore 
          return (T) new LifecycleEventCursorStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 31: // com.elderex.client.notifications.LifecycleNotificationDispatcher 
          // Builds the session notification coordinator (32) if needed. The dispatcher and that
          // coordinator share the runtime store (4).
          return (T) new LifecycleNotificationDispatcher(singletonCImpl.provideSessionRuntimeStoreProvider.get(), singletonCImpl.sessionNotificationCoordinatorProvider.get());

          case 32: // com.elderex.client.notifications.SessionNotificationCoordinator 
          // Nine dependencies. The read store (22) it receives is the same one the runtime store
          // (4) was built with.
          return (T) new SessionNotificationCoordinator(singletonCImpl.provideSessionRuntimeStoreProvider.get(), singletonCImpl.provideNotificationSettingsProvider.get(), singletonCImpl.provideHermesNotifierProvider.get(), singletonCImpl.appLanguageProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.provideSessionRepositoryProvider.get(), singletonCImpl.provideLauncherBadgeProvider.get(), singletonCImpl.provideSessionReadStoreProvider.get(), singletonCImpl.provideAppScopeProvider.get());

          case 33: // com.elderex.client.notifications.HermesNotifier 
          return (T) AppModule_ProvideHermesNotifierFactory.provideHermesNotifier(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.appLanguageProvider.get(), singletonCImpl.provideProfileIdentityStoreProvider.get(), singletonCImpl.provideAppScopeProvider.get());

          case 34: // com.elderex.client.ui.localization.AppLanguageProvider 
          return (T) new AppLanguageProvider(singletonCImpl.provideSettingsStoreProvider.get(), singletonCImpl.provideAppScopeProvider.get());

          case 35: // com.elderex.client.data.repository.ProfileIdentityStore 
          return (T) AppModule_ProvideProfileIdentityStoreFactory.provideProfileIdentityStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 36: // com.elderex.client.notifications.LauncherBadge 
          return (T) AppModule_ProvideLauncherBadgeFactory.provideLauncherBadge(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideAppScopeProvider.get());

          case 37: // com.elderex.client.data.repository.NotificationMonitoringStrategyStore 
          return (T) new NotificationMonitoringStrategyStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 38: // com.elderex.client.data.auth.CredentialStore 
          // The credential store, account session store (12) and conversation device store (25)
          // are all built from the one EncryptedCredentialStore (13).
          return (T) AppModule_ProvideCredentialStoreFactory.provideCredentialStore(singletonCImpl.provideEncryptedCredentialStoreProvider.get());

          case 39: // com.elderex.client.data.repository.DraftDefaultModelStore 
          return (T) new DraftDefaultModelStore(singletonCImpl.provideConfigRepositoryProvider.get(), singletonCImpl.provideAccountSessionManagerProvider.get(), singletonCImpl.provideChatRepositoryProvider.get(), singletonCImpl.provideAppScopeProvider.get());

          case 40: // com.elderex.client.data.repository.ConfigRepository 
          return (T) AppModule_ProvideConfigRepositoryFactory.provideConfigRepository(singletonCImpl.provideHermesRestApiProvider.get());

          case 41: // com.elderex.client.data.repository.ModelCatalogStore 
          // Seven dependencies, including the connectivity checker (43) and the model repository
          // (42). This catalog store is the instance injected into the application, ChatViewModel
          // and ModelsViewModel.
          return (T) new ModelCatalogStore(singletonCImpl.provideModelRepositoryProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.provideCredentialStoreProvider.get(), singletonCImpl.provideConnectivityCheckerProvider.get(), singletonCImpl.provideChatRepositoryProvider.get(), singletonCImpl.provideAppScopeProvider.get(), singletonCImpl.provideAccountSessionManagerProvider.get());

          case 42: // com.elderex.client.data.repository.ModelRepository 
          return (T) AppModule_ProvideModelRepositoryFactory.provideModelRepository(singletonCImpl.provideHermesRestApiProvider.get());

          case 43: // com.elderex.client.data.network.ConnectivityChecker 
          return (T) AppModule_ProvideConnectivityCheckerFactory.provideConnectivityChecker(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 44: // com.elderex.client.data.video.ArtifactRangeRepository 
          return (T) new ArtifactRangeRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideHermesRestApiProvider.get());

          case 45: // com.elderex.client.data.downloads.ArtifactDownloadManager 
          // Takes the memoized artifact range repository, so the download manager and the
          // application's Lazy handle point to one ArtifactRangeRepository.
          return (T) new ArtifactDownloadManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideHermesRestApiProvider.get(), singletonCImpl.artifactRangeRepositoryProvider.get());

          case 46: // com.elderex.client.update.UpdateDownloadEngine 
          // Uses the update-specific client (47), not the general one.
          return (T) new UpdateDownloadEngine(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideUpdateHttpClientProvider.get(), singletonCImpl.provideJsonProvider.get());

          case 47: // okhttp3.OkHttpClient 
          return (T) AppModule_ProvideUpdateHttpClientFactory.provideUpdateHttpClient();

          case 48: // com.elderex.client.share.PendingShareStore 
          // No-argument constructor but still memoized, so MainActivity, ChatViewModel and
          // SessionsViewModel share one pending-share store.
          return (T) new PendingShareStore();

          case 49: // com.elderex.client.ui.startup.ForegroundRecoveryCoordinator 
          // Also dependency-free and memoized. MainActivity and StartupViewModel get the same
          // coordinator instance.
          return (T) new ForegroundRecoveryCoordinator();

          case 50: // com.elderex.client.data.auth.AccountClock 
          return (T) AppModule_ProvideAccountClockFactory.provideAccountClock();

          case 51: // com.elderex.client.data.repository.ToolsRepository 
          return (T) AppModule_ProvideToolsRepositoryFactory.provideToolsRepository(singletonCImpl.provideHermesRestApiProvider.get());

          case 52: // com.elderex.client.data.network.GatewayHealthMonitor 
          // Receives its own ConnectionDiagnostics from connectionDiagnostics(). Because this case
          // is memoized, the monitor keeps that single instance.
          return (T) AppModule_ProvideGatewayHealthMonitorFactory.provideGatewayHealthMonitor(singletonCImpl.provideHermesRestApiProvider.get(), singletonCImpl.provideConnectivityCheckerProvider.get(), singletonCImpl.provideHermesGatewayClientProvider.get(), singletonCImpl.provideAppScopeProvider.get(), singletonCImpl.provideRoutedRestRecoverySignalProvider.get(), singletonCImpl.connectionDiagnostics(), singletonCImpl.provideAccountSessionManagerProvider.get());

          case 53: // com.elderex.client.update.UpdateBadge 
          return (T) new UpdateBadge(singletonCImpl.provideUpdateRepositoryProvider.get());

          case 54: // com.elderex.client.update.UpdateRepositoryContract 
          // Built from the context, Json, update client and update engine. UpdateBadge (53) and
          // UpdateViewModel both receive this same instance.
          return (T) AppModule_ProvideUpdateRepositoryFactory.provideUpdateRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideJsonProvider.get(), singletonCImpl.provideUpdateHttpClientProvider.get(), singletonCImpl.updateDownloadEngineProvider.get());

          case 55: // com.elderex.client.data.repository.ReasoningPresetStore 
          return (T) AppModule_ProvideReasoningPresetStoreFactory.provideReasoningPresetStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideAccountModelPreferencesProvider.get());

          case 56: // com.elderex.client.data.sync.AccountModelPreferences 
          // Shares the account API and the model preference cache (17) with the session manager.
          // ReasoningPresetStore (55) and ModelFavoritesStore (57) are both built on this one
          // instance.
          return (T) AppModule_ProvideAccountModelPreferencesFactory.provideAccountModelPreferences(singletonCImpl.provideAccountSessionManagerProvider.get(), singletonCImpl.provideAccountApiProvider.get(), singletonCImpl.provideModelPreferenceCacheProvider.get(), singletonCImpl.provideAppScopeProvider.get());

          case 57: // com.elderex.client.data.repository.ModelFavoritesStore 
          // Combines account-level preferences (56) with instance-level preferences (58). Id 58 is
          // requested from this case alone.
          return (T) AppModule_ProvideModelFavoritesStoreFactory.provideModelFavoritesStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideAccountModelPreferencesProvider.get(), singletonCImpl.instanceModelPreferencesProvider.get());

          case 58: // com.elderex.client.data.repository.InstanceModelPreferences 
          return (T) new InstanceModelPreferences(singletonCImpl.provideHermesRestApiProvider.get(), singletonCImpl.provideAccountSessionManagerProvider.get(), singletonCImpl.provideAccountApiProvider.get());

          case 59: // com.elderex.client.data.repository.ModelRecentsStore 
          return (T) AppModule_ProvideModelRecentsStoreFactory.provideModelRecentsStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 60: // com.elderex.client.data.tts.TextToSpeechController 
          return (T) AppModule_ProvideTextToSpeechControllerFactory.provideTextToSpeechController(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 61: // com.elderex.client.data.repository.PromptStore 
          return (T) AppModule_ProvidePromptStoreFactory.providePromptStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 62: // com.elderex.client.data.repository.ProjectPrefsStore 
          return (T) AppModule_ProvideProjectPrefsStoreFactory.provideProjectPrefsStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 63: // com.elderex.client.data.repository.ProjectCatalog 
          // Depends on ProjectsRepository (64), built from the gateway client and Json, plus the
          // session repository, profile manager and project prefs.
          return (T) AppModule_ProvideProjectCatalogFactory.provideProjectCatalog(singletonCImpl.provideProjectsRepositoryProvider.get(), singletonCImpl.provideSessionRepositoryProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.provideProjectPrefsStoreProvider.get());

          case 64: // com.elderex.client.data.repository.ProjectsRepository 
          return (T) AppModule_ProvideProjectsRepositoryFactory.provideProjectsRepository(singletonCImpl.provideHermesGatewayClientProvider.get(), singletonCImpl.provideJsonProvider.get());

          case 65: // com.elderex.client.data.repository.BotSendNoticeStore 
          return (T) AppModule_ProvideBotSendNoticeStoreFactory.provideBotSendNoticeStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 66: // com.elderex.client.data.repository.DraftStore 
          return (T) AppModule_ProvideDraftStoreFactory.provideDraftStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 67: // com.elderex.client.data.repository.UnsentStore 
          return (T) AppModule_ProvideUnsentStoreFactory.provideUnsentStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 68: // com.elderex.client.data.repository.EnvRepository 
          return (T) AppModule_ProvideEnvRepositoryFactory.provideEnvRepository(singletonCImpl.provideHermesRestApiProvider.get());

          case 69: // com.elderex.client.data.media.AvatarPhotoImporter 
          return (T) AppModule_ProvideAvatarPhotoImporterFactory.provideAvatarPhotoImporter(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideProfileIdentityStoreProvider.get());

          case 70: // com.elderex.client.data.repository.PinStore 
          return (T) AppModule_ProvidePinStoreFactory.providePinStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 71: // com.elderex.client.data.repository.RecentSearchesStore 
          return (T) AppModule_ProvideRecentSearchesStoreFactory.provideRecentSearchesStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 72: // com.elderex.client.data.repository.ViewModeStore 
          return (T) AppModule_ProvideViewModeStoreFactory.provideViewModeStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 73: // com.elderex.client.ui.settings.OutputHapticsSettings 
          // OutputHapticsSettings and WorkspacePreferences (74) are both built from the one
          // SettingsStore and the app scope.
          return (T) AppModule_ProvideOutputHapticsSettingsFactory.provideOutputHapticsSettings(singletonCImpl.provideSettingsStoreProvider.get(), singletonCImpl.provideAppScopeProvider.get());

          case 74: // com.elderex.client.ui.workspace.WorkspacePreferences 
          return (T) new WorkspacePreferences(singletonCImpl.provideSettingsStoreProvider.get(), singletonCImpl.provideAppScopeProvider.get());

          case 75: // com.elderex.client.update.UpdateReadyNotifier 
          // Shares the HermesNotifier and language provider with ChannelHealthWatcher and
          // SessionNotificationCoordinator.
          return (T) new UpdateReadyNotifier(singletonCImpl.provideHermesNotifierProvider.get(), singletonCImpl.appLanguageProvider.get());

          case 76: // com.elderex.client.data.repository.AnalyticsRepository 
          return (T) AppModule_ProvideAnalyticsRepositoryFactory.provideAnalyticsRepository(singletonCImpl.provideHermesRestApiProvider.get());

          case 77: // com.elderex.client.notifications.ChannelHealthWatcher 
          // Constructed directly from the application context and four singletons.
          return (T) new ChannelHealthWatcher(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideToolsRepositoryProvider.get(), singletonCImpl.profileManagerProvider.get(), singletonCImpl.provideHermesNotifierProvider.get(), singletonCImpl.appLanguageProvider.get());

          case 78: // com.elderex.client.notifications.push.PushMessageHandler 
          // Built from three singletons that GatewayConnectionService and LifecycleEventJobService
          // also receive, so push handling and those services act on one lifecycle event
          // repository and dispatcher.
          return (T) PushModule_ProvidePushMessageHandlerFactory.providePushMessageHandler(singletonCImpl.provideNotificationSettingsProvider.get(), singletonCImpl.provideLifecycleEventRepositoryProvider.get(), singletonCImpl.lifecycleNotificationDispatcherProvider.get());

          // Reached only for ids outside 0 to 78. The initialize methods assign each id from 0
          // through 78 exactly once.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
