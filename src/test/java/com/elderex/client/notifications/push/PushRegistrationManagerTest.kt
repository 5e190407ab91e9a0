/*
 * Checks that PushRegistrationManager sends an unchanged device token to the account server only
 * once. The test seeds a signed-in account, pointed at a MockWebServer, into
 * EncryptedCredentialStore. It then builds AccountSessionManager and the registration manager
 * around each other through a dagger Lazy. Two identical onNewToken calls must give exactly two
 * requests: a first one, answered with a body listing the push providers, and then one PUT
 * carrying the token.
 */
package com.elderex.client.notifications.push

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elderex.client.data.auth.AccountSession
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.AccountSessionStore
import com.elderex.client.data.auth.EncryptedCredentialStore
import com.elderex.client.data.network.AccountApi
import com.elderex.client.data.repository.NotificationSettings
import com.elderex.client.data.sync.SqliteModelPreferenceCacheStore
import dagger.Lazy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushRegistrationManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = MockWebServer().apply { start() }

    @After
    fun stop() = server.shutdown()

    /**
     * Reports push as available. The tokens under test are passed in through onNewToken, so the
     * value from fetchToken is never checked.
     */
    private val platform = object : PushPlatform {
        override fun initialize() = PushAvailability.AVAILABLE
        override suspend fun fetchToken() = "unused"
        override suspend fun deleteToken() = Unit
    }

    @Test
    fun anUnchangedTokenIsRegisteredOnce() = runBlocking {
        val credentials = EncryptedCredentialStore(context)
        // The session's server URL is the mock server, and both tokens expire far in the future.
        // As a result the PUT carries the stored access token "tok" as its bearer.
        credentials.prefs.edit()
            .putString("account_session", Json.encodeToString(AccountSession.serializer(), AccountSession(server.url("/").toString(), "acct", "inst", "gen")))
            .putString("account_tokens", """{"accessToken":"tok","accessExpiresAt":"2999-01-01T00:00:00Z","refreshToken":"r","refreshExpiresAt":"2999-01-01T00:00:00Z"}""")
            .commit()
        val api = AccountApi(OkHttpClient(), Json { ignoreUnknownKeys = true })
        // The session manager gets the registration manager through a Lazy. The Lazy must not be
        // read before manager is assigned a few lines below.
        lateinit var manager: PushRegistrationManager
        val sessions = AccountSessionManager(
            context, AccountSessionStore(credentials), api, Lazy { manager }, SqliteModelPreferenceCacheStore(context, "push-test.db"),
        )
        manager = PushRegistrationManager(context, platform, sessions, api, NotificationSettings(context), CoroutineScope(SupervisorJob() + Dispatchers.IO))
        // Two responses are queued: the first, listing the push providers, answers the first
        // request, and the 204 answers the PUT.
        server.enqueue(MockResponse().setBody("""{"accountAuth":{},"push":{"providers":["fcm"]}}"""))
        server.enqueue(MockResponse().setResponseCode(204))

        // join waits for the work each call launches on the IO scope, so the second call runs
        // after the first has finished.
        manager.onNewToken("token-1").join()
        manager.onNewToken("token-1").join()

        // Two requests in all: the repeated token-1 adds none.
        assertEquals(2, server.requestCount)
        // The first request is discarded; only the PUT that follows is checked.
        server.takeRequest()
        val put = server.takeRequest()
        assertEquals("PUT", put.method)
        assertEquals("Bearer tok", put.getHeader("Authorization"))
        assertTrue(put.body.readUtf8().contains("\"token\":\"token-1\""))
    }
}
