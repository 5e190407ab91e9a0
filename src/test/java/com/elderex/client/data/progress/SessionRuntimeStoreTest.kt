/*
 * Checks that a run in its submitting phase survives the loss of its runtime store. A first store
 * persists its phase into the shared SessionPhaseStore. Its coroutine scope is then cancelled, and
 * a second store built on the same phase store must restore the run as reconnecting. newStore
 * wires every dependency around the given scope, so the two stores share only what is persisted on
 * the device.
 */
package com.elderex.client.data.progress

import android.content.Context
import androidx.test.core.app.ApplicationProvider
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
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.ProfileRepository
import com.elderex.client.data.repository.SessionPhaseStore
import com.elderex.client.data.repository.SessionReadStore
import com.elderex.client.data.repository.SessionRepository
import com.elderex.client.data.repository.TranscriptStore
import com.elderex.client.data.sync.ModelPreferenceCache
import com.elderex.client.data.sync.ModelPreferenceCacheStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A run in progress when the process dies must come back as reconnecting, not as idle. */
@RunWith(RobolectricTestRunner::class)
class SessionRuntimeStoreTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Shared by both stores. It is the only state that carries over from the first store to the
     * second.
     */
    private val phases = SessionPhaseStore(context)

    /**
     * Builds a complete store on the given scope. REST connections come from the account manager
     * rather than from a fixed lambda.
     */
    private fun newStore(scope: CoroutineScope): SessionRuntimeStore {
        val http = OkHttpClient()
        val accounts = AccountSessionManager(
            context,
            AccountSessionStore(EncryptedCredentialStore(context)),
            AccountApi(http, Json),
            { error("push is not used here") },
            object : ModelPreferenceCacheStore {
                // A model preference cache whose clear does nothing and whose update throws, so
                // any model preference write in this test fails loudly.
                override fun clear() = Unit
                override fun update(scope: String, isActive: () -> Boolean, transform: (ModelPreferenceCache?) -> ModelPreferenceCache?) =
                    error("model preferences are not used here")
            },
        )
        val gateway = HermesGatewayClient(http, http, Json, scope, accounts)
        val rest = HermesRestApi(http, http, Json, accounts, RoutedRestRecoverySignal())
        val sessions = SessionRepository(
            rest, gateway, scope, accounts, EncryptedCredentialStore(context), TranscriptStore(context),
            ChatFileRepository(context, rest, accounts),
        )
        return SessionRuntimeStore(
            ChatRepository(gateway), scope, ProfileManager(ProfileRepository(rest), accounts), SessionReadStore(context),
            phases, sessions, ChatMediaRepository(context, rest), accounts,
        )
    }

    /**
     * The first store runs on its own scope so it can be cancelled without touching the second.
     */
    @Test
    fun aSubmittingRunIsSavedAndRestoredAsReconnecting() = runBlocking {
        val first = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val store = newStore(first)
        // The key is built with a null device.
        val key = store.key("s1", "default", null)
        store.beginPrompt(key, "hello", emptyList(), emptyList(), "m1")
        withTimeout(10_000) {
            // The phase is written asynchronously. Cancelling before SUBMITTING for s1 appears in
            // the phase store could leave nothing to restore.
            while (phases.read().none { it.sessionId == "s1" && it.phase == SessionRunPhase.SUBMITTING.name }) delay(50)
        }
        // Ends all of the first store's coroutines, so only what was persisted reaches the second
        // store.
        first.cancel()

        val second = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        try {
            val restored = newStore(second)
            val runtime = withTimeout(10_000) {
                // Restoring happens after construction, so poll until the key appears or the 10
                // second timeout fails the test.
                var found = restored.runtimes.value[key]
                while (found == null) { delay(50); found = restored.runtimes.value[key] }
                found
            }
            assertEquals(SessionRunPhase.RECONNECTING, runtime.phase)
            // The restored runtime records that it was SUBMITTING before reconnecting, and it
            // still counts as generating.
            assertEquals(SessionRunPhase.SUBMITTING, runtime.phaseBeforeReconnect)
            assertTrue(runtime.chat.isGenerating)
        } finally {
            second.cancel()
        }
    }
}
