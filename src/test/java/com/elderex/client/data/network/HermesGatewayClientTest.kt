package com.elderex.client.data.network

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.AccountSessionStore
import com.elderex.client.data.auth.EncryptedCredentialStore
import com.elderex.client.data.repository.ChatRepository
import com.elderex.client.data.repository.ModelSwitchResult
import com.elderex.client.data.sync.ModelPreferenceCache
import com.elderex.client.data.sync.ModelPreferenceCacheStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The client against a WebSocket stand-in that answers each request by its method. */
@RunWith(RobolectricTestRunner::class)
class HermesGatewayClientTest {
    private val server = MockWebServer()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private lateinit var serverSocket: WebSocket
    private lateinit var client: HermesGatewayClient

    @Before
    fun setUp() {
        server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) { serverSocket = webSocket }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null) }

            override fun onMessage(webSocket: WebSocket, text: String) {
                val request = Json.parseToJsonElement(text).jsonObject
                val id = request["id"]!!.jsonPrimitive.long
                val answer = when (request["method"]!!.jsonPrimitive.content) {
                    "config.set" -> """"result":{"status":"applied","value":"${request["params"]!!.jsonObject["value"]!!.jsonPrimitive.content}"}"""
                    "session.create" -> """"result":{"session_id":"s-$id","cwd":"/w"}"""
                    else -> """"error":{"code":4090,"message":"owned elsewhere"}"""
                }
                webSocket.send("""{"jsonrpc":"2.0","id":$id,$answer}""")
            }
        }))
        server.start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val sessions = AccountSessionManager(
            context,
            AccountSessionStore(EncryptedCredentialStore(context)),
            AccountApi(OkHttpClient(), Json),
            { error("push is not used here") },
            object : ModelPreferenceCacheStore {
                override fun clear() = Unit
                override fun update(scope: String, isActive: () -> Boolean, transform: (ModelPreferenceCache?) -> ModelPreferenceCache?) =
                    error("model preferences are not used here")
            },
        )
        client = HermesGatewayClient(OkHttpClient(), OkHttpClient(), Json, scope, sessions)
        client.endpointSource = { GatewayWebSocketEndpoint(server.url("/api/ws").toString()) }
    }

    @After
    fun tearDown() {
        client.disconnect()
        scope.cancel()
        server.shutdown()
    }

    @Test
    fun callsGetTheirAnswerByIdAndErrorsKeepTheirCode() = runBlocking {
        val chat = ChatRepository(client)
        chat.connect()
        withTimeout(5_000) { chat.connectionState.first { it is ConnectionState.Connected } }
        val created = chat.createSession("default")
        assertTrue(created.id.startsWith("s-"))
        assertEquals("/w", created.cwd)
        assertEquals(ModelSwitchResult.Applied("m1 --provider p --session", null), chat.switchSessionModel(created.id, "p", "m1", false))
        val error = runCatching { chat.submit(created.id, "hi") }.exceptionOrNull()
        assertEquals(4090, (error as GatewayRpcException).code)
        assertEquals(1, chat.connectionGeneration)
    }

    @Test
    fun notificationsArriveAsServerEvents() = runBlocking {
        client.connect()
        withTimeout(5_000) { client.connectionState.first { it is ConnectionState.Connected } }
        // Undispatched, so the collector subscribes before the server sends.
        val event = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(5_000) { client.events.first() } }
        serverSocket.send("""{"jsonrpc":"2.0","method":"event","params":{"type":"session.title","session_id":"s1","payload":{"title":"T"}}}""")
        val received = event.await()
        assertEquals("session.title", received.type)
        assertEquals("s1", received.sessionId)
        assertEquals("T", str(received, "title"))
    }

    @Test
    fun stateGoesConnectedThenDisconnectedAndStaysClosed() = runBlocking {
        client.connect()
        withTimeout(5_000) { client.connectionState.first { it is ConnectionState.Connected } }
        client.disconnect()
        assertEquals(ConnectionState.Disconnected, client.connectionState.value)
        assertTrue(client.manuallyClosed)
        assertTrue(!client.recoverIfNeeded(ConnectionRecoveryTrigger.FOREGROUND))
        val refused = runCatching { client.call("session.create", buildJsonObject { put("profile", JsonPrimitive("x")) }) }
        assertTrue(refused.exceptionOrNull() is GatewayRequestNotSentException)
    }
}
