package com.elderex.client

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.elderex.client.data.diagnostics.CrashReporter
import com.elderex.client.data.diagnostics.DebugLog
import com.elderex.client.data.feedback.FeedbackReporter
import com.elderex.client.data.repository.DraftDefaultModelStore
import com.elderex.client.data.repository.ModelCatalogStore
import com.elderex.client.data.repository.SettingsStore
import com.elderex.client.data.video.ArtifactRangeRepository
import com.elderex.client.notifications.HermesNotifier
import com.elderex.client.notifications.LifecycleMonitoringCoordinator
import com.elderex.client.notifications.SessionNotificationCoordinator
import com.elderex.client.notifications.push.PushRegistrationManager
import dagger.Lazy
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlinx.coroutines.launch

/** The process: Hilt_HermesApp builds the graph and fills these fields before [onCreate] runs. */
@HiltAndroidApp
class HermesApp : Hilt_HermesApp() {
    @Inject lateinit var settingsStore: SettingsStore
    @Inject lateinit var feedbackReporter: FeedbackReporter
    @Inject lateinit var lifecycleMonitoring: LifecycleMonitoringCoordinator
    @Inject lateinit var draftDefaults: DraftDefaultModelStore
    @Inject lateinit var modelCatalog: ModelCatalogStore
    @Inject lateinit var notifier: HermesNotifier
    @Inject lateinit var sessionNotifications: SessionNotificationCoordinator

    /** Lazy: the video cache opens its files only when first used. */
    @Inject lateinit var videoCache: Lazy<ArtifactRangeRepository>
    @Inject lateinit var pushRegistration: PushRegistrationManager

    override fun onCreate() {
        // Installed before the graph is built, so a crash while injecting is captured too.
        CrashReporter.install(this)
        super.onCreate()
        val scope = ProcessLifecycleOwner.get().lifecycleScope
        DebugLog.follow(settingsStore.debugLogging, scope)
        draftDefaults.start()
        // Session cards follow the runtimes; the background monitoring follows the switch and the strategy.
        sessionNotifications.start()
        lifecycleMonitoring.start()
        // The video cache trims its files on IO; the first frame doesn't wait for it.
        scope.launch { videoCache.get().maintainCache() }
    }
}
