package com.elderex.client.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elderex.client.data.network.LifecycleEventDto
import com.elderex.client.data.network.RelayLifecycleEventsSource
import com.elderex.client.data.network.StandIns
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Relayed run-lifecycle events from the gateway stand-in, through the account route. */
@RunWith(RobolectricTestRunner::class)
class LifecycleEventRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val standIns = StandIns(context)
    private val events = LifecycleEventRepository(
        RelayLifecycleEventsSource(standIns.rest, standIns.sessions),
        LifecycleEventCursorStore(context),
    )

    @After
    fun tearDown() {
        standIns.gatewayClient.disconnect()
        standIns.close()
    }

    @Test
    fun aRunsEventsComeOnceAndAFailedDeliveryComesAgain() = runBlocking {
        val chat = ChatRepository(standIns.gatewayClient)
        val done = async(start = CoroutineStart.UNDISPATCHED) {
            withTimeout(5_000) { chat.events.first { it.type == "sessions.changed" } }
        }
        val session = chat.createSession("default").id
        chat.submit(session, "hello")
        done.await()
        assertTrue(runCatching { events.sync { error("not shown") } }.isFailure)
        val delivered = mutableListOf<LifecycleEventDto>()
        assertEquals(2, events.sync { delivered += it })
        assertEquals(listOf("thinking", "completed_unread"), delivered.map { it.phase })
        assertTrue(delivered.all { it.sessionId == session && it.deviceId == "desktop-1" })
        assertEquals(0, events.sync { delivered += it })
    }
}
