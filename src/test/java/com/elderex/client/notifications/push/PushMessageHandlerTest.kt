package com.elderex.client.notifications.push

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elderex.client.data.network.RelayLifecycleEventsSource
import com.elderex.client.data.network.StandIns
import com.elderex.client.data.progress.SessionRunPhase
import com.elderex.client.data.repository.LifecycleEventCursorStore
import com.elderex.client.data.repository.LifecycleEventRepository
import com.elderex.client.data.repository.SessionReadStore
import com.elderex.client.di.AppModule
import com.elderex.client.notifications.LifecycleNotificationDispatcher
import com.elderex.client.notifications.NotificationPrefs
import com.elderex.client.notifications.SessionNotificationCoordinator
import com.elderex.client.ui.localization.AppLanguageProvider
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A push wake hint fetches the relayed run-lifecycle events from the stand-ins and applies them once. */
@RunWith(RobolectricTestRunner::class)
class PushMessageHandlerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val standIns = StandIns(context)
    /**
     * Taken from the app module, so the handler and tearDown work on the same store.
     */
    private val settings = AppModule.provideNotificationSettings(context)

    @After
    fun tearDown() {
        standIns.close()
        // The DataStore outlives the test's application: later tests expect notifications off again.
        runBlocking { settings.update { NotificationPrefs() } }
    }

    private fun handler(): PushMessageHandler {
        val s = standIns
        val languages = AppLanguageProvider(AppModule.provideSettingsStore(context), s.scope)
        val notifications = SessionNotificationCoordinator(
            s.runtimes, settings,
            AppModule.provideHermesNotifier(context, languages, AppModule.provideProfileIdentityStore(context), s.scope),
            languages, s.profiles, s.sessionRepository, AppModule.provideLauncherBadge(context, s.scope),
            SessionReadStore(context), s.scope,
        )
        // The cursor store keeps track of which events were already read, so a repeated call can
        // find none.
        val events = LifecycleEventRepository(RelayLifecycleEventsSource(s.rest, s.sessions), LifecycleEventCursorStore(context))
        return PushMessageHandler(settings, events, LifecycleNotificationDispatcher(s.runtimes, notifications))
    }

    @Test
    fun aRunsEventsWaitWhileNotificationsAreOffThenMoveItsPhaseOnce() = runBlocking {
        val handler = handler()
        // The collector subscribes before the session is created. UNDISPATCHED runs it up to its
        // first suspension at once, so the sessions.changed event cannot be emitted before anyone
        // listens.
        val done = async(start = CoroutineStart.UNDISPATCHED) {
            withTimeout(5_000) { standIns.chat.events.first { it.type == "sessions.changed" } }
        }
        val session = standIns.chat.createSession("default").id
        standIns.chat.submit(session, "hello")
        done.await()
        // While notifications are disabled, the events stay unread and are still there once
        // notifications are enabled.
        assertEquals("notifications off", handler.handle(emptyMap()))
        settings.update { it.copy(enabled = true) }
        assertEquals("2/2 events", handler.handle(emptyMap()))
        val key = standIns.runtimes.key(session, "default", "desktop-1")
        assertEquals(SessionRunPhase.COMPLETED_UNREAD, standIns.runtimes.runtimes.value[key]?.phase)
        // A further hint finds no new events, so each event is applied only once.
        assertEquals("0/0 events", handler.handle(emptyMap()))
    }
}
