/*
 * Builds a GatewayHealthMonitor over a real HermesGatewayClient whose socket endpoint is a
 * MockWebServer WebSocket upgrade, with a stored account session pointing at the same server. The
 * test then follows the health flow through socket changes: a disconnect before any open gives
 * GatewayUnreachable with CONNECTION_FAILED, connect gives Healthy, and a second disconnect gives
 * an unhealthy state. A user recheck run while appForeground is false then finishes with
 * CONNECTION_FAILED. tearDown cancels the shared scope and shuts the server down.
 */
package com.elderex.client.data.network

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elderex.client.data.auth.AccountSession
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.AccountSessionStore
import com.elderex.client.data.auth.EncryptedCredentialStore
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.sync.SqliteModelPreferenceCacheStore
import com.elderex.client.notifications.push.PushRegistrationManager
import dagger.Lazy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The monitor over a real gateway client talking to a WebSocket stand-in. */
@RunWith(RobolectricTestRunner::class)
class GatewayHealthMonitorTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = MockWebServer()
    /**
     * A SupervisorJob keeps one failing child coroutine from cancelling the others in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @After
    fun tearDown() {
        scope.cancel()
        server.shutdown()
    }

    @Test
    fun healthFollowsTheSocketUpThenDown() = runBlocking {
        // The served upgrade opens silently and answers a close with code 1000, so a disconnect
        // can finish the closing handshake.
        server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) = Unit

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null) }
        }))
        server.start()
        val credentials = EncryptedCredentialStore(context)
        // The session JSON goes straight into the credential prefs under account_session; commit
        // writes it synchronously before the session manager is built.
        credentials.prefs.edit()
            .putString("account_session", Json.encodeToString(AccountSession.serializer(), AccountSession(server.url("/").toString(), "acct", "inst", "gen", selectedDeviceId = "dev")))
            .commit()
        val sessions = AccountSessionManager(
            context, AccountSessionStore(credentials), AccountApi(OkHttpClient(), Json),
            Lazy<PushRegistrationManager> { error("unused") }, SqliteModelPreferenceCacheStore(context, "health-test.db"),
        )
        val client = HermesGatewayClient(OkHttpClient(), OkHttpClient(), Json, scope, sessions)
        // endpointSource is replaced so the client dials /api/ws on the mock server instead of
        // deriving an endpoint from the session.
        client.endpointSource = { GatewayWebSocketEndpoint(server.url("/api/ws").toString()) }
        val monitor = GatewayHealthMonitor(
            HermesRestApi(OkHttpClient(), OkHttpClient(), Json, sessions, RoutedRestRecoverySignal()),
            ConnectivityChecker(context), client, scope, RoutedRestRecoverySignal(),
            ConnectionDiagnostics(OkHttpClient(), credentials, sessions), sessions,
        )
        // A socket that drops before it ever opened marks the gateway unreachable.
        client.disconnect()
        // first suspends until a matching state is emitted; the five-second timeout turns a state
        // that never comes into a failure.
        val down = withTimeout(5_000) { monitor.health.first { it is GatewayHealth.GatewayUnreachable } }
        assertEquals(AppErrorCode.CONNECTION_FAILED, down.checkError()!!.code)

        client.connect()
        withTimeout(5_000) { monitor.health.first { it is GatewayHealth.Healthy } }

        client.disconnect()
        // Only isUnhealthy is checked here, not a specific unhealthy state.
        withTimeout(5_000) { monitor.health.first { it.isUnhealthy } }
        // The user's recheck finishes with the error still standing while the socket is closed.
        monitor.appForeground = false
        monitor.recheck()
        val finished = withTimeout(5_000) { monitor.recheckState.first { it is HealthRecheckState.Finished } }
        // The finished recheck carries the standing error rather than a cleared one.
        assertEquals(AppErrorCode.CONNECTION_FAILED, (finished as HealthRecheckState.Finished).error!!.code)
    }
}
