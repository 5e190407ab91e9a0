package com.elderex.client.data.sync

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elderex.client.data.auth.AccountSession
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.AccountSessionStore
import com.elderex.client.data.auth.EncryptedCredentialStore
import com.elderex.client.data.network.AccountApi
import com.elderex.client.notifications.push.PushRegistrationManager
import dagger.Lazy
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sync job against a stand-in account server: pull a snapshot, then push a favorite. */
@RunWith(RobolectricTestRunner::class)
class AccountModelPreferencesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = MockWebServer()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val operations = java.util.concurrent.LinkedBlockingQueue<String>()

    private fun row(favorite: Boolean, revision: String) =
        """{"key":"${"b".repeat(64)}","provider":"openai","model":"gpt","favorite":$favorite,"reasoningPreset":"low","revision":"$revision","favoriteRevision":"$revision","reasoningRevision":"1"}"""

    @After
    fun stop() {
        scope.cancel()
        server.shutdown()
    }

    @Test
    fun snapshotIsPulledAndAFavoriteIsPushed() = runBlocking {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.requestUrl!!.encodedPath
                val body = when {
                    path == "/v2/capabilities" ->
                        """{"accountAuth":{"modelPreferencesSync":{"version":1,"maxModels":500,"retentionDays":90}}}"""
                    path.endsWith("/resolve") -> """{"row":${row(false, "5")}}"""
                    path.endsWith("/operations") -> {
                        operations.add(request.body.readUtf8())
                        """{"status":"accepted","row":${row(true, "6")}}"""
                    }
                    else -> """{"version":1,"revision":"5","cursor":"c1","lease":"l1","hasMore":false,"rows":[${row(false, "5")}]}"""
                }
                return MockResponse().setBody(body)
            }
        }
        server.start()
        val credentials = EncryptedCredentialStore(context)
        credentials.prefs.edit()
            .putString("account_session", Json.encodeToString(AccountSession.serializer(), AccountSession(server.url("/").toString(), "acct-1", "inst-1", "gen-1")))
            .putString("account_tokens", """{"accessToken":"tok","accessExpiresAt":"2999-01-01T00:00:00Z","refreshToken":"r","refreshExpiresAt":"2999-01-01T00:00:00Z"}""")
            .commit()
        val api = AccountApi(OkHttpClient(), Json { ignoreUnknownKeys = true })
        val cache = SqliteModelPreferenceCacheStore(context, "sync-test.db")
        val sessions = AccountSessionManager(context, AccountSessionStore(credentials), api, Lazy<PushRegistrationManager> { error("unused") }, cache)
        val sync = AccountModelPreferences(sessions, api, cache, scope)

        sync.refresh()
        val pulled = sync.state.value
        assertTrue(pulled.useCloud && pulled.ready)
        assertEquals(listOf("gpt"), pulled.rows.map { it.model })

        assertTrue(sync.setFavorite("openai", "gpt", true))
        val pushed = operations.poll(10, TimeUnit.SECONDS)
        assertNotNull(pushed)
        assertTrue(pushed!!.contains("\"field\":\"favorite\"") && pushed.contains("\"baseRevision\":\"5\"") && pushed.contains("\"lease\":\"l1\""))
    }
}
