/*
 * Declares the component tree used for injection. SingletonC is the root, built from the app's
 * modules. Its builder modules make ActivityRetainedC and ServiceC its children. ActivityRetainedC
 * adds ActivityC and ViewModelC, ActivityC adds FragmentC and ViewC, and FragmentC adds
 * ViewWithFragmentC. A child can be built only through the Builder bound in the component that
 * includes its builder module, so each component can reach the bindings of its ancestors but not
 * those of siblings or children. Each component also implements the injector interfaces of the
 * classes whose fields it fills, and callers cast the component to those interfaces.
 */
package com.elderex.client;

import com.elderex.client.data.downloads.ArtifactDownloadActionReceiver_GeneratedInjector;
import com.elderex.client.data.downloads.ArtifactDownloadOpenActivity_GeneratedInjector;
import com.elderex.client.data.downloads.ArtifactTransferJobService_GeneratedInjector;
import com.elderex.client.data.downloads.ArtifactTransferService_GeneratedInjector;
import com.elderex.client.di.AppModule;
import com.elderex.client.di.LifecycleEventModule;
import com.elderex.client.di.PushModule;
import com.elderex.client.notifications.GatewayConnectionService_GeneratedInjector;
import com.elderex.client.notifications.LifecycleEventJobService_GeneratedInjector;
import com.elderex.client.notifications.NotificationActionReceiver_GeneratedInjector;
import com.elderex.client.notifications.NotificationTileService_GeneratedInjector;
import com.elderex.client.notifications.push.HermesMessagingService_GeneratedInjector;
import com.elderex.client.ui.account.AccountDevicesViewModel_HiltModules;
import com.elderex.client.ui.admin.SessionAdminViewModel_HiltModules;
import com.elderex.client.ui.chat.ChatViewModel_HiltModules;
import com.elderex.client.ui.cron.CronDetailViewModel_HiltModules;
import com.elderex.client.ui.cron.CronEditViewModel_HiltModules;
import com.elderex.client.ui.cron.CronViewModel_HiltModules;
import com.elderex.client.ui.messaging.MessagingSetupViewModel_HiltModules;
import com.elderex.client.ui.messaging.MessagingViewModel_HiltModules;
import com.elderex.client.ui.models.ModelsViewModel_HiltModules;
import com.elderex.client.ui.nav.CardPageViewModel_HiltModules;
import com.elderex.client.ui.nav.ShellViewModel_HiltModules;
import com.elderex.client.ui.profiles.ProfileEditViewModel_HiltModules;
import com.elderex.client.ui.profiles.ProfilePickerViewModel_HiltModules;
import com.elderex.client.ui.sessions.ProjectNamesViewModel_HiltModules;
import com.elderex.client.ui.sessions.SearchViewModel_HiltModules;
import com.elderex.client.ui.sessions.SessionPickerViewModel_HiltModules;
import com.elderex.client.ui.sessions.SessionsViewModel_HiltModules;
import com.elderex.client.ui.settings.DiagnosticsViewModel_HiltModules;
import com.elderex.client.ui.settings.EnvViewModel_HiltModules;
import com.elderex.client.ui.settings.McpSettingsViewModel_HiltModules;
import com.elderex.client.ui.settings.MemorySettingsViewModel_HiltModules;
import com.elderex.client.ui.settings.NotificationOnboardingViewModel_HiltModules;
import com.elderex.client.ui.settings.NotificationsViewModel_HiltModules;
import com.elderex.client.ui.settings.PromptLibraryViewModel_HiltModules;
import com.elderex.client.ui.settings.SettingsViewModel_HiltModules;
import com.elderex.client.ui.settings.VideoCacheViewModel_HiltModules;
import com.elderex.client.ui.startup.StartupViewModel_HiltModules;
import com.elderex.client.ui.tools.ToolsViewModel_HiltModules;
import com.elderex.client.ui.usage.UsageViewModel_HiltModules;
import com.elderex.client.update.UpdateViewModel_HiltModules;
import com.elderex.client.update.UpdateDownloadActionReceiver_GeneratedInjector;
import com.elderex.client.update.UpdateDownloadService_GeneratedInjector;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.migration.DisableInstallInCheck;

import javax.inject.Singleton;

/**
 * The component tree that DaggerHermesApp_HiltComponents_SingletonC implements: one abstract class
 * per Hilt component, each with the builder its parent hands out.
 */
public final class HermesApp_HiltComponents {
  /**
   * The constructor is private and never called here, so the class only groups the nested types.
   */
  private HermesApp_HiltComponents() {
  }

  @Module(subcomponents = ActivityC.class)
  @DisableInstallInCheck
  abstract interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Included only by SingletonC, so a retained component is always created from the singleton
   * root.
   */
  @Module(subcomponents = ActivityRetainedC.class)
  @DisableInstallInCheck
  abstract interface ActivityRetainedCBuilderModule {
    /**
     * Exposed as ActivityRetainedComponentBuilder, the type that SingletonC's
     * ActivityRetainedComponentBuilderEntryPoint returns.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Included only by ActivityC, so fragment components exist only beneath an activity component.
   */
  @Module(subcomponents = FragmentC.class)
  @DisableInstallInCheck
  abstract interface FragmentCBuilderModule {
    /**
     * Exposed as FragmentComponentBuilder through ActivityC's FragmentComponentBuilderEntryPoint.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Included by SingletonC, so each service component sits directly under the root and sees
   * singleton bindings but nothing scoped to an activity.
   */
  @Module(subcomponents = ServiceC.class)
  @DisableInstallInCheck
  abstract interface ServiceCBuilderModule {
    /**
     * Exposed as ServiceComponentBuilder through SingletonC's ServiceComponentBuilderEntryPoint.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Included only by ActivityC, so a ViewC hangs off the activity component and not off a
   * fragment.
   */
  @Module(subcomponents = ViewC.class)
  @DisableInstallInCheck
  abstract interface ViewCBuilderModule {
    /**
     * Exposed as ViewComponentBuilder through ActivityC's ViewComponentBuilderEntryPoint.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Included by ActivityRetainedC rather than ActivityC. ViewModels can therefore use retained and
   * singleton bindings but never activity-scoped ones, which could outlive their activity.
   */
  @Module(subcomponents = ViewModelC.class)
  @DisableInstallInCheck
  abstract interface ViewModelCBuilderModule {
    /**
     * Exposed as ViewModelComponentBuilder, which HiltViewModelFactory uses to build one
     * ViewModelC for each ViewModel it creates.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Included only by FragmentC, so a ViewWithFragmentC always has a fragment component as its
   * parent.
   */
  @Module(subcomponents = ViewWithFragmentC.class)
  @DisableInstallInCheck
  abstract interface ViewWithFragmentCBuilderModule {
    /**
     * Exposed as ViewWithFragmentComponentBuilder through FragmentC's
     * ViewWithFragmentComponentBuilderEntryPoint.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          LifecycleEventModule.class,
          PushModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements ArtifactDownloadActionReceiver_GeneratedInjector,
      HermesApp_GeneratedInjector,
      NotificationActionReceiver_GeneratedInjector,
      UpdateDownloadActionReceiver_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Survives activity recreation and is the parent of both ActivityC and ViewModelC. Each
   * ViewModel's KeyModule records that ViewModel class as one that Hilt's factory creates, while
   * the matching BindsModule in ViewModelC supplies the instance. The two lists hold the same
   * thirty ViewModels in the same order. HiltWrapper_ActivitySavedStateHandleModule supplies the
   * SavedStateHandle that ViewModels receive.
   */
  @Subcomponent(
      modules = {
          AccountDevicesViewModel_HiltModules.KeyModule.class,
          ChatViewModel_HiltModules.KeyModule.class,
          CronDetailViewModel_HiltModules.KeyModule.class,
          CronEditViewModel_HiltModules.KeyModule.class,
          CronViewModel_HiltModules.KeyModule.class,
          MessagingSetupViewModel_HiltModules.KeyModule.class,
          MessagingViewModel_HiltModules.KeyModule.class,
          ModelsViewModel_HiltModules.KeyModule.class,
          CardPageViewModel_HiltModules.KeyModule.class,
          ShellViewModel_HiltModules.KeyModule.class,
          ProfileEditViewModel_HiltModules.KeyModule.class,
          ProfilePickerViewModel_HiltModules.KeyModule.class,
          ProjectNamesViewModel_HiltModules.KeyModule.class,
          SearchViewModel_HiltModules.KeyModule.class,
          SessionPickerViewModel_HiltModules.KeyModule.class,
          SessionsViewModel_HiltModules.KeyModule.class,
          SessionAdminViewModel_HiltModules.KeyModule.class,
          DiagnosticsViewModel_HiltModules.KeyModule.class,
          EnvViewModel_HiltModules.KeyModule.class,
          McpSettingsViewModel_HiltModules.KeyModule.class,
          MemorySettingsViewModel_HiltModules.KeyModule.class,
          NotificationOnboardingViewModel_HiltModules.KeyModule.class,
          NotificationsViewModel_HiltModules.KeyModule.class,
          PromptLibraryViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          VideoCacheViewModel_HiltModules.KeyModule.class,
          StartupViewModel_HiltModules.KeyModule.class,
          ToolsViewModel_HiltModules.KeyModule.class,
          UsageViewModel_HiltModules.KeyModule.class,
          UpdateViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Adds nothing to ActivityRetainedComponentBuilder, so building needs no argument beyond what
    // that interface declares.
    @Subcomponent.Builder
    abstract interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ArtifactDownloadOpenActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Bound as ActivityComponentBuilder by ActivityCBuilderModule, so callers never name ActivityC
    // directly.
    @Subcomponent.Builder
    abstract interface Builder extends ActivityComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          AccountDevicesViewModel_HiltModules.BindsModule.class,
          ChatViewModel_HiltModules.BindsModule.class,
          CronDetailViewModel_HiltModules.BindsModule.class,
          CronEditViewModel_HiltModules.BindsModule.class,
          CronViewModel_HiltModules.BindsModule.class,
          MessagingSetupViewModel_HiltModules.BindsModule.class,
          MessagingViewModel_HiltModules.BindsModule.class,
          ModelsViewModel_HiltModules.BindsModule.class,
          CardPageViewModel_HiltModules.BindsModule.class,
          ShellViewModel_HiltModules.BindsModule.class,
          ProfileEditViewModel_HiltModules.BindsModule.class,
          ProfilePickerViewModel_HiltModules.BindsModule.class,
          ProjectNamesViewModel_HiltModules.BindsModule.class,
          SearchViewModel_HiltModules.BindsModule.class,
          SessionPickerViewModel_HiltModules.BindsModule.class,
          SessionsViewModel_HiltModules.BindsModule.class,
          SessionAdminViewModel_HiltModules.BindsModule.class,
          DiagnosticsViewModel_HiltModules.BindsModule.class,
          EnvViewModel_HiltModules.BindsModule.class,
          McpSettingsViewModel_HiltModules.BindsModule.class,
          MemorySettingsViewModel_HiltModules.BindsModule.class,
          NotificationOnboardingViewModel_HiltModules.BindsModule.class,
          NotificationsViewModel_HiltModules.BindsModule.class,
          PromptLibraryViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          VideoCacheViewModel_HiltModules.BindsModule.class,
          StartupViewModel_HiltModules.BindsModule.class,
          ToolsViewModel_HiltModules.BindsModule.class,
          UsageViewModel_HiltModules.BindsModule.class,
          UpdateViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Bound as ViewModelComponentBuilder by ViewModelCBuilderModule.
    @Subcomponent.Builder
    abstract interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Implements no injector interface, so no fragment fields are filled through this component. It
   * serves fragment ViewModel factories and builds ViewWithFragmentC.
   */
  @Subcomponent(modules = ViewWithFragmentCBuilderModule.class)
  @FragmentScoped
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * Bound as FragmentComponentBuilder by FragmentCBuilderModule.
     */
    @Subcomponent.Builder
    abstract interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Has no modules and no injectors, so it only re-exposes what ActivityC and its ancestors bind.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * Bound as ViewComponentBuilder by ViewCBuilderModule.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewComponentBuilder {
    }
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Bound as ViewWithFragmentComponentBuilder by ViewWithFragmentCBuilderModule.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * One instance per service object. It fills the fields of the seven listed services, and each of
   * them can reach singleton bindings through SingletonC but nothing scoped to an activity or
   * ViewModel.
   */
  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ArtifactTransferJobService_GeneratedInjector,
      ArtifactTransferService_GeneratedInjector,
      GatewayConnectionService_GeneratedInjector,
      LifecycleEventJobService_GeneratedInjector,
      NotificationTileService_GeneratedInjector,
      HermesMessagingService_GeneratedInjector,
      UpdateDownloadService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    /**
     * Bound as ServiceComponentBuilder by ServiceCBuilderModule.
     */
    @Subcomponent.Builder
    abstract interface Builder extends ServiceComponentBuilder {
    }
  }
}
