package com.elderex.client.data.network

import androidx.test.core.app.ApplicationProvider
import com.elderex.client.data.repository.ChatRepository
import com.elderex.client.data.repository.ModelSwitchResult
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The WebSocket client, dialled by AppModule's account route, against the gateway stand-in behind the account relay. */
@RunWith(RobolectricTestRunner::class)
class HermesGatewayClientTest {
    private val standIns = StandIns(ApplicationProvider.getApplicationContext())
    private val client = standIns.gatewayClient
    private val chat = ChatRepository(client)

    @After
    fun tearDown() {
        client.disconnect()
        standIns.close()
    }

    @Test
    fun callsGetTheirAnswerByIdAndRefusalsKeepTheirCode() = runBlocking {
        val created = chat.createSession("default")
        assertTrue(created.id.startsWith("s-"))
        assertEquals("/workspace/default", created.cwd)
        // A model switch to m1 under provider p is reported as Applied with no second value.
        assertEquals(ModelSwitchResult.Applied("m1", null), chat.switchSessionModel(created.id, "p", "m1", false))
        assertEquals("m1 (p)", chat.slashExec(created.id, "/model"))
        assertTrue(chat.commandsCatalog().any { it.first == "/title" })
        // An unknown session is refused with the gateway's own code 4001; an unknown method gets
        // -32601, the JSON-RPC code for method not found.
        assertEquals(4001, (runCatching { chat.submit("s-gone", "hi") }.exceptionOrNull() as GatewayRpcException).code)
        assertEquals(-32601, (runCatching { client.call("no.such") }.exceptionOrNull() as GatewayRpcException).code)
        // All the calls above ran over one connection, so the generation stays at 1.
        assertEquals(1, chat.connectionGeneration)
    }

    @Test
    fun aPromptsReplyArrivesAsEventsOfItsSession() = runBlocking {
        // Undispatched, so the collector subscribes before the gateway sends.
        val events = async(start = CoroutineStart.UNDISPATCHED) {
            // takeWhile stops collecting at the first sessions.changed event and leaves it out of
            // the list.
            withTimeout(5_000) { chat.events.takeWhile { it.type != "sessions.changed" }.toList() }
        }
        val created = chat.createSession("default")
        chat.submit(created.id, "compare both drafts")
        val received = events.await()
        assertTrue(received.all { it.sessionId == created.id })
        // The running flag in the three session.info events reads false, then true, then false,
        // around the title and the reply.
        assertEquals(listOf("session.info", "session.info", "session.title", "message.complete", "session.info"), received.map { it.type })
        assertEquals(
            listOf("false", "true", "false"),
            received.filter { it.type == "session.info" }.map { it.payload["running"]!!.jsonPrimitive.content },
        )
        assertEquals("compare both drafts", received.first { it.type == "session.title" }.payload["title"]!!.jsonPrimitive.content)
        val reply = received.first { it.type == "message.complete" }.payload
        assertEquals("assistant", reply["role"]!!.jsonPrimitive.content)
        // The reply content includes the prompt text.
        assertTrue(reply["content"]!!.jsonPrimitive.content.contains("compare both drafts"))
        // Once the reply is in, the single active session is the created one, and it is idle.
        val active = chat.activeSessions().sessions.single()
        assertEquals(created.id to "IDLE", active.storedId to active.status.name)
    }

    @Test
    fun stateGoesConnectedThenDisconnectedAndStaysClosed() = runBlocking {
        client.connect()
        withTimeout(5_000) { client.connectionState.first { it is ConnectionState.Connected } }
        client.disconnect()
        assertEquals(ConnectionState.Disconnected, client.connectionState.value)
        // An explicit disconnect is not undone by a foreground recovery trigger, which returns
        // false.
        assertTrue(!client.recoverIfNeeded(ConnectionRecoveryTrigger.FOREGROUND))
        val refused = runCatching { client.call("session.create", buildJsonObject { put("profile", JsonPrimitive("x")) }) }
        // A call on the closed client fails with GatewayRequestNotSentException, which tells
        // callers the request never left.
        assertTrue(refused.exceptionOrNull() is GatewayRequestNotSentException)
    }
}
