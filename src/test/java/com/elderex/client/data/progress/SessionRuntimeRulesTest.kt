/*
 * Builds one SessionRuntimeStore over real repositories and drives its phase, delivery, history
 * and send-list rules directly, reading the results back from the runtimes map. The REST
 * connection lambda sends every request to a local MockWebServer. Tests that touch the network
 * queue the server's answers in the order the code will ask for them. The SessionRepository made
 * inside the store initializer is kept in a field so the paging test can call fullHistory on it
 * directly. All tests share one session key, and after each test the coroutine scope is cancelled
 * and the server shut down.
 */
package com.elderex.client.data.progress

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elderex.client.data.auth.AccountConnection
import com.elderex.client.data.auth.AccountDeviceRouteMode
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.AccountSessionStore
import com.elderex.client.data.auth.EncryptedCredentialStore
import com.elderex.client.data.network.AccountApi
import com.elderex.client.data.network.HermesGatewayClient
import com.elderex.client.data.network.HermesRestApi
import com.elderex.client.data.network.RoutedRestRecoverySignal
import com.elderex.client.data.repository.ChatFileRepository
import com.elderex.client.data.repository.ChatMediaRepository
import com.elderex.client.data.repository.ChatRepository
import com.elderex.client.data.repository.PendingSendConversation
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.ProfileRepository
import com.elderex.client.data.repository.SessionPhaseStore
import com.elderex.client.data.repository.SessionReadStore
import com.elderex.client.data.repository.SessionRepository
import com.elderex.client.data.repository.TranscriptStore
import com.elderex.client.data.sync.SqliteModelPreferenceCacheStore
import com.elderex.client.domain.ChatMessage
import com.elderex.client.domain.DeliveryState
import com.elderex.client.domain.Role
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Phase rules of the runtime store, and history reconciliation and paging against a gateway's REST answers. */
@RunWith(RobolectricTestRunner::class)
class SessionRuntimeRulesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Started during construction. Field initializers run top to bottom, so the server exists
     * before the store initializer captures it in the connection lambda.
     */
    private val server = MockWebServer().apply { start() }
    /**
     * The SupervisorJob keeps one failed background coroutine from cancelling the store's other
     * jobs. The whole scope is cancelled in stop().
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Assigned as a side effect of the store initializer below. Reading it before that initializer
     * has run would throw.
     */
    private lateinit var sessions: SessionRepository
    private val store = run {
        val http = OkHttpClient()
        val accounts = AccountSessionManager(
            context, AccountSessionStore(EncryptedCredentialStore(context)), AccountApi(http, Json),
            { error("push is not used here") }, SqliteModelPreferenceCacheStore(context, "rules-test.db"),
        )
        // Every device id, with null mapped to "dev", resolves to the server's base URL with the
        // fixed token and SINGLE_BINDING mode. Every REST call therefore lands on this test's
        // MockWebServer.
        val rest = HermesRestApi(http, http, Json { ignoreUnknownKeys = true }, { device ->
            AccountConnection(server.url("/").toString(), "tok", device ?: "dev", AccountDeviceRouteMode.SINGLE_BINDING, "acc")
        }, RoutedRestRecoverySignal())
        val gateway = HermesGatewayClient(http, http, Json, scope, accounts)
        sessions = SessionRepository(
            rest, gateway, scope, accounts, EncryptedCredentialStore(context), TranscriptStore(context), ChatFileRepository(context, rest, accounts),
        )
        SessionRuntimeStore(
            ChatRepository(gateway), scope, ProfileManager(ProfileRepository(rest), accounts), SessionReadStore(context),
            SessionPhaseStore(context), sessions, ChatMediaRepository(context, rest), accounts,
        )
    }
    private val key = store.key("rules-1", "default", "")

    @After
    fun stop() {
        scope.cancel()
        server.shutdown()
    }

    /**
     * A local finish resets the phase only when the phase is still one this client set. A phase
     * written from elsewhere, here STREAMING, survives finishLocal and blocks a manual history.
     */
    @Test
    fun finishingALocalSubmitResetsOnlyThePhaseThisClientSet() {
        store.beginPrompt(key, "hi", emptyList(), emptyList(), "m1")
        assertTrue(store.runtimes.value[key]!!.chat.isGenerating)
        store.finishLocal(key)
        assertEquals(SessionRunPhase.IDLE, store.runtimes.value[key]!!.phase)
        assertNull(store.runtimes.value[key]!!.runStartedAt)

        // The second round overwrites the phase through _runtimes. This mimics a streaming phase
        // that the local submit did not set.
        store.beginPrompt(key, "again", emptyList(), emptyList(), "m2")
        store._runtimes.value = store._runtimes.value + (key to store.runtimes.value[key]!!.copy(phase = SessionRunPhase.STREAMING))
        store.finishLocal(key)
        assertEquals(SessionRunPhase.STREAMING, store.runtimes.value[key]!!.phase)
        // While the run is streaming, even an empty manual history is refused as BUSY rather than
        // applied.
        assertEquals(ManualHistoryResult.BUSY, store.acceptManualHistory(key, emptyList()))
    }

    /**
     * m1 is left UNCONFIRMED and m2 FAILED. The expectation names only m1 and its text, so a
     * history is accepted only once it shows that turn.
     */
    @Test
    fun aReconciledHistoryWaitsForTheExpectedTurnAndKeepsOtherUnsentOnes() {
        store.beginPrompt(key, "lost?", emptyList(), emptyList(), "m1")
        store.finishLocal(key)
        store.updateUserDelivery(key, "m1", DeliveryState.UNCONFIRMED)
        store.beginPrompt(key, "still local", emptyList(), emptyList(), "m2")
        store.finishLocal(key)
        store.updateUserDelivery(key, "m2", DeliveryState.FAILED)
        val expectation = SessionRuntimeStore.HistoryExpectation(mapOf("m1" to "lost?"))

        // An empty history lacks the expected "lost?" turn, so it is rejected and the local
        // messages stay as they were.
        assertFalse(store.acceptReconciledHistory(key, emptyList(), expectation))
        val stored = listOf(ChatMessage("u-9", Role.USER, "lost?", serverId = "9"), ChatMessage("a-10", Role.ASSISTANT, "answer"))
        // The stored user turn with the same text replaces local m1, so its id becomes u-9. The
        // still-unsent m2 is kept after the stored turns: u-9, a-10, m2.
        assertTrue(store.acceptReconciledHistory(key, stored, expectation))
        assertEquals(listOf("u-9", "a-10", "m2"), store.runtimes.value[key]!!.chat.messages.map { it.id })
    }

    /**
     * Updates only rewrite an entry that already exists. On an absent id the transform has no
     * effect, and a transform that returns null removes the entry.
     */
    @Test
    fun sendListFeedbackIsRewrittenOrDroppedButNeverCreatedByAnUpdate() {
        val owner = PendingSendConversation(sessionId = "rules-1", profile = "default")
        store.updateSendListFeedback("m1") { it.copy(accepted = true) }
        assertNull(store.sendListFeedback.value["m1"])
        store.putSendListFeedback(SendListFeedback("m1", owner, "hi", startedAt = 1))
        store.updateSendListFeedback("m1") { it.copy(accepted = true) }
        assertTrue(store.sendListFeedback.value["m1"]!!.accepted)
        store.updateSendListFeedback("m1") { null }
        assertNull(store.sendListFeedback.value["m1"])
    }

    /**
     * 250 stored turns with alternating roles: odd ids are user turns and even ids are tool turns.
     * Tool turns count toward paging but are left out of the result.
     */
    @Test
    fun theFullHistoryPagesByStoredTurnsToolResultsIncluded() = runBlocking {
        val turns = (1..250).map { """{"id":$it,"role":"${if (it % 2 == 0) "tool" else "user"}","content":"t$it"}""" }
        // One queued response per HISTORY_WINDOW-sized page. fullHistory must make exactly as many
        // requests as there are pages, or it reads past the queue.
        turns.chunked(SessionRepository.HISTORY_WINDOW).forEach { server.enqueue(MockResponse().setBody("""{"messages":[${it.joinToString(",")}]}""")) }
        // Only the 125 odd-numbered user texts t1, t3 … t249 remain, in stored order.
        assertEquals((1..250 step 2).map { "t$it" }, sessions.fullHistory("rules-1", "default", null).map { it.text })
    }

    @Test
    fun aReuseReconcileReadsTheStoredHistoryAndMarksTheTurnDelivered() = runBlocking {
        // The user turn carries its text as a list of parts and the local id m1 in message_uid. A
        // tool turn sits between it and the assistant turn, which has a timestamp of 1.5.
        server.enqueue(MockResponse().setBody(
            """{"messages":[{"id":7,"role":"user","content":[{"type":"text","text":"did it arrive"}],"message_uid":"m1"},
               {"id":8,"role":"tool","content":"raw output"},{"id":9,"role":"assistant","content":"yes","timestamp":1.5}]}""",
        ))
        store.beginPrompt(key, "did it arrive", emptyList(), emptyList(), "m1")
        store.finishLocal(key)
        store.updateUserDelivery(key, "m1", DeliveryState.UNCONFIRMED)

        // Reconciliation runs as a background job registered in historyReconcileJobs. The loop
        // below waits, for at most 10 seconds, until that entry is removed.
        store.requestReuseReconcile(key)
        val messages = withTimeout(10_000) {
            while (store.historyReconcileJobs.containsKey(key)) delay(50)
            store.runtimes.value[key]!!.chat.messages
        }
        // The history request names the session in the path and the profile as a query parameter.
        assertEquals("/api/sessions/rules-1/messages?profile=default", server.takeRequest().path)
        // The tool turn is dropped. The matched user turn moves from UNCONFIRMED to SENT, and the
        // assistant turn is SENT as well.
        assertEquals(listOf(Role.USER to DeliveryState.SENT, Role.ASSISTANT to DeliveryState.SENT), messages.map { it.role to it.delivery })
        assertEquals(listOf("did it arrive", "yes"), messages.map { it.text })
        // The stored 1.5 becomes 1500, so timestamps arrive in seconds and are kept in
        // milliseconds.
        assertEquals(1500L, messages[1].timestamp)
    }
}
