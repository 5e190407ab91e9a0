/*
 * Drives session notifications through the program's own classes under Robolectric. A run finishes
 * on standIns.chat, LifecycleEventJobService fetches the lifecycle events,
 * LifecycleNotificationDispatcher passes them to SessionNotificationCoordinator, and the posted
 * card is read back from the shadow NotificationManager. The card's intents are then replayed as
 * the system would send them, into MainActivity or a NotificationActionReceiver registered by
 * deliver, to check the chat route, the inline reply and the dismissal. Other tests cover the
 * channel-health notice, the quick settings tile, the coordinator's choice between the job and
 * GatewayConnectionService, and that service's own run. Waiting goes through awaitMain, which
 * idles the main looper between polls so work posted to it can finish.
 */
package com.elderex.client.notifications

import android.app.Application
import android.app.NotificationManager
import android.app.RemoteInput
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.service.quicksettings.Tile
import androidx.core.content.ContextCompat
import androidx.test.core.app.ApplicationProvider
import com.elderex.client.MainActivity
import com.elderex.client.data.network.ConnectionState
import com.elderex.client.data.network.LifecycleEventDto
import com.elderex.client.data.network.RelayLifecycleEventsSource
import com.elderex.client.data.network.StandIns
import com.elderex.client.data.progress.SessionRuntimeKey
import com.elderex.client.data.repository.LifecycleEventCursorStore
import com.elderex.client.data.repository.LifecycleEventRepository
import com.elderex.client.data.repository.NotificationMonitoringStrategy
import com.elderex.client.data.repository.NotificationMonitoringStrategyStore
import com.elderex.client.data.repository.SessionReadStore
import com.elderex.client.data.repository.ToolsRepository
import com.elderex.client.di.AppModule
import com.elderex.client.ui.localization.AppLanguageProvider
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Session cards, their actions, the monitoring and the channel notices, through the program's
 * classes built on the stand-ins (the app's own graph holds no account when a test starts).
 */
@RunWith(RobolectricTestRunner::class)
class SessionNotificationsTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val standIns = StandIns(context)
    /**
     * Settings, languages and the notifier come from AppModule over the test application, while
     * sessions, runtimes and the network come from standIns; the fields below join the two by
     * hand.
     */
    private val settings = AppModule.provideNotificationSettings(context)
    private val languages = AppLanguageProvider(AppModule.provideSettingsStore(context), standIns.scope)
    private val notifier = AppModule.provideHermesNotifier(context, languages, AppModule.provideProfileIdentityStore(context), standIns.scope)
    /**
     * This coordinator, rather than one from the app's graph, is what the job, the connection
     * service and the receiver are pointed at, so each path posts through the notifier above.
     */
    private val coordinator = SessionNotificationCoordinator(
        standIns.runtimes, settings, notifier, languages, standIns.profiles, standIns.sessionRepository,
        AppModule.provideLauncherBadge(context, standIns.scope), SessionReadStore(context), standIns.scope,
    )
    private val dispatcher = LifecycleNotificationDispatcher(standIns.runtimes, coordinator)
    private val events = LifecycleEventRepository(RelayLifecycleEventsSource(standIns.rest, standIns.sessions), LifecycleEventCursorStore(context))
    /**
     * ChannelHealthWatcher reads channel state through ToolsRepository on standIns.rest and posts
     * its notices through the same notifier.
     */
    private val channelHealth = ChannelHealthWatcher(context, ToolsRepository(standIns.rest), standIns.profiles, notifier, languages)
    /**
     * Shadow of the system NotificationManager; tests find cards by notificationIdFor or scan
     * allNotifications.
     */
    private val shade = shadowOf(context.getSystemService(NotificationManager::class.java))

    @After
    fun tearDown() {
        standIns.close()
        // The DataStore outlives the test's application: later tests expect notifications off again.
        runBlocking { settings.update { NotificationPrefs() } }
        // Runs any work still queued on the main looper before the next test starts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aFinishedRunInABackgroundSessionPostsItsCardWhoseTapOpensItsChat() {
        // finishedRun leaves this session's completed card in the shade.
        val key = finishedRun()
        val card = checkNotNull(shade.getNotification(notificationIdFor(key)))
        // savedIntent is the Intent the card's content PendingIntent was made from; it has to
        // carry this session's chat route under extra_route.
        val open = shadowOf(card.contentIntent).savedIntent
        val route = notificationChatRoute(key.sessionId, key.profile, key.deviceId)
        assertEquals(route, open.getStringExtra("extra_route"))
        // Read before the navigation host is composed, which takes the route once the chat screen is registered.
        val activity = Robolectric.buildActivity(MainActivity::class.java, open).create()
        assertEquals(route, activity.get().pendingRoute.value)
        activity.destroy()
    }

    @Test
    fun anInlineReplyFromTheCardReachesTheSession() {
        val key = finishedRun()
        val card = checkNotNull(shade.getNotification(notificationIdFor(key)))
        // The reply action is the only one with remote inputs.
        val reply = card.actions.single { it.remoteInputs != null }
        val intent = shadowOf(reply.actionIntent).savedIntent
        // The text goes under the result key reply_text, the way the system adds it when the user
        // sends an inline reply, and the receiver must read it under that key.
        RemoteInput.addResultsToIntent(reply.remoteInputs, intent, Bundle().apply { putCharSequence("reply_text", "and once more") })
        deliver(intent)
        val turns = runBlocking {
            withTimeout(10_000) {
                // The reply may reach the history after deliver returns, so the history is polled
                // every 100 ms within the timeout.
                var history = standIns.sessionRepository.history(key.sessionId, key.profile, key.deviceId)
                while (history.none { it.text == "and once more" }) {
                    Thread.sleep(100)
                    history = standIns.sessionRepository.history(key.sessionId, key.profile, key.deviceId)
                }
                history
            }
        }
        assertTrue(turns.any { it.text == "and once more" })
    }

    @Test
    fun aDismissedCardDoesNotComeBackForTheSameKind() {
        val key = finishedRun()
        val id = notificationIdFor(key)
        // The delete intent records the dismissal for this card's kind; the cancel then removes
        // the card, as a swipe would.
        deliver(shadowOf(checkNotNull(shade.getNotification(id)).deleteIntent).savedIntent)
        context.getSystemService(NotificationManager::class.java)!!.cancel(id)
        // The same verdict relayed again would re-post a card the user had not dismissed.
        runBlocking { dispatcher.dispatch(listOf(LifecycleEventDto("again", key.sessionId, key.profile, "completed_unread", key.deviceId))) }
        // No card is posted again, since the dismissal for this kind still holds.
        assertNull(shade.getNotification(id))
    }

    @Test
    fun aFailedMessagingChannelPostsItsNotice() {
        // A failed, enabled channel with an error; the job run below hands channel health to
        // ChannelHealthWatcher.
        standIns.gateway.messaging.report("telegram", "Telegram", enabled = true, state = "failed", error = "bot token revoked")
        runJob()
        // The notice is the only notification on channel_health, and its text is the reported
        // error.
        val notice = shade.allNotifications.single { it.channelId == "channel_health" }
        assertEquals("bot token revoked", notice.extras.getCharSequence("android.text").toString())
    }

    @Test
    fun theTileShowsAndTogglesMonitoring() {
        // Robolectric's service controller can't drive a TileService: it is attached as the system would.
        val tile = NotificationTileService()
        ReflectionHelpers.callInstanceMethod<Any>(tile, "attachBaseContext", ClassParameter.from(Context::class.java, context))
        // mApplication is the Service field that getApplication returns.
        ReflectionHelpers.setField(tile, "mApplication", context)
        tile.onCreate()
        tile.onStartListening()
        // Notifications start off, so the tile shows inactive; a click has to turn monitoring on
        // in both the tile and the settings.
        awaitMain { tile.qsTile.state == Tile.STATE_INACTIVE }
        tile.onClick()
        awaitMain { tile.qsTile.state == Tile.STATE_ACTIVE }
        assertTrue(runBlocking { settings.enabled.first() })
        tile.onStopListening()
    }

    @Test
    fun theCoordinatorStartsTheJobOrTheServiceByItsStrategy() {
        runBlocking { settings.update { it.copy(enabled = true) } }
        val strategies = NotificationMonitoringStrategyStore(context)
        val monitoring = LifecycleMonitoringCoordinator(
            context, settings, standIns.runtimes, events, dispatcher, strategies, standIns.gatewayClient,
            standIns.credentials, standIns.scope, standIns.sessions,
        )
        val jobs = context.getSystemService(JobScheduler::class.java)!!
        // Under the default strategy, starting the coordinator schedules LifecycleEventJobService.
        monitoring.start()
        awaitMain { jobs.allPendingJobs.any { it.service.className == LifecycleEventJobService::class.java.name } }
        // Once the strategy is CONNECTION and a prompt is running, GatewayConnectionService is
        // started and no job stays pending.
        strategies.set(NotificationMonitoringStrategy.CONNECTION)
        standIns.runtimes.beginPrompt(standIns.runtimes.key("s-1", "default", null), "hi", emptyList(), emptyList(), "m1")
        awaitMain { shadowOf(context).peekNextStartedService()?.component?.className == GatewayConnectionService::class.java.name }
        awaitMain { jobs.allPendingJobs.isEmpty() }
    }

    @Test
    fun theConnectionServiceAppliesARunsEventsAndStopsWhenItEnds() = runBlocking {
        coordinator.start()
        settings.update { it.copy(enabled = true) }
        val session = standIns.chat.createSession("default").id
        val key = standIns.runtimes.key(session, "default", "desktop-1")
        standIns.runtimes.beginPrompt(key, "hello", emptyList(), emptyList(), "m1")
        // Built by Robolectric, then its injected fields are replaced with the test's instances,
        // so it uses the StandIns gateway client.
        val service = Robolectric.buildService(GatewayConnectionService::class.java).create().get()
        service.client = standIns.gatewayClient
        service.notifier = notifier
        service.lifecycleEvents = events
        service.lifecycleDispatcher = dispatcher
        service.runtimes = standIns.runtimes
        // Called directly with a null intent and start id 1.
        service.onStartCommand(null, 0, 1)
        awaitMain { standIns.gatewayClient.connectionState.value is ConnectionState.Connected }
        // The run is submitted only after the client reports Connected.
        standIns.chat.submit(session, "hello")
        // The service stops itself once the run ends, and by then the run's card has been posted.
        awaitMain { shadowOf(service).isStoppedBySelf }
        assertNotNull(shade.getNotification(notificationIdFor(key)))
    }

    /** A prompt's run on the stand-in finishes while no chat is open, and the lifecycle job applies it. */
    private fun finishedRun(): SessionRuntimeKey = runBlocking {
        coordinator.start()
        settings.update { it.copy(enabled = true) }
        // Started UNDISPATCHED so the collector subscribes to chat events before the session is
        // created and submitted; a collector started later could miss sessions.changed.
        val done = async(start = CoroutineStart.UNDISPATCHED) {
            withTimeout(5_000) { standIns.chat.events.first { it.type == "sessions.changed" } }
        }
        val session = standIns.chat.createSession("default").id
        standIns.chat.submit(session, "hello")
        // The job runs only after sessions.changed arrives; otherwise the wait fails after 5 s.
        done.await()
        runJob()
        // The key uses device desktop-1, the device under which the tests look up the card.
        standIns.runtimes.key(session, "default", "desktop-1")
    }

    private fun runJob() {
        val job = Robolectric.buildService(LifecycleEventJobService::class.java).create().get()
        // The job's injected fields are replaced with the test's instances before onStartJob is
        // called with null params; the shadow reports when the job has called jobFinished.
        job.events = events
        job.dispatcher = dispatcher
        job.channelHealth = channelHealth
        job.onStartJob(null)
        awaitMain { shadowOf(job).isJobFinished }
    }

    /**
     * Hands a card's broadcast to a NotificationActionReceiver the way the system would, with the
     * receiver's fields pointed at the stand-ins' classes after Hilt filled them from the app.
     */
    private fun deliver(intent: Intent) {
        val receiver = NotificationActionReceiver()
        val filter = IntentFilter().apply { addAction(ACTION_REPLY); addAction(ACTION_DISMISSED) }
        // Registered at runtime, not exported, for the two actions the tests deliver.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        // The first broadcast names no session: the receiver is injected and ignores it.
        context.sendBroadcast(Intent(ACTION_REPLY))
        // Idling the looper lets that first broadcast run onReceive.
        shadowOf(Looper.getMainLooper()).idle()
        // Set only after the first broadcast, so injection during it cannot overwrite them.
        receiver.chat = standIns.chat
        receiver.runtimes = standIns.runtimes
        receiver.notifications = coordinator
        receiver.accountSessions = standIns.sessions
        // The component is cleared so the broadcast goes by action to the receiver registered here
        // rather than to the one the card named.
        context.sendBroadcast(Intent(intent).setComponent(null))
        shadowOf(Looper.getMainLooper()).idle()
        // Unregistered so each deliver starts with a fresh receiver.
        context.unregisterReceiver(receiver)
    }

    private fun awaitMain(condition: () -> Boolean) {
        // Polls every 50 ms for up to 10 s, idling the main looper on each pass so tasks posted to
        // it run; check fails with "timed out" once the deadline passes.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }
}
