package com.elderex.client.data.auth

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elderex.client.data.network.AccountApi
import com.elderex.client.data.sync.SqliteModelPreferenceCacheStore
import com.elderex.client.notifications.push.PushRegistrationManager
import dagger.Lazy
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountSessionManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun manager(accessExpiresAt: String, baseUrl: String = "https://a.test"): AccountSessionManager {
        val credentials = EncryptedCredentialStore(context)
        credentials.prefs.edit()
            .putString("account_session", Json.encodeToString(AccountSession.serializer(), AccountSession(baseUrl, "acct", "inst", "gen", selectedDeviceId = "dev")))
            .putString("account_tokens", """{"accessToken":"tok","accessExpiresAt":"$accessExpiresAt","refreshToken":"r","refreshExpiresAt":"2999-01-01T00:00:00Z"}""")
            .commit()
        return AccountSessionManager(
            context, AccountSessionStore(credentials), AccountApi(OkHttpClient(), Json),
            Lazy<PushRegistrationManager> { error("unused") }, SqliteModelPreferenceCacheStore(context, "manager-test.db"),
        )
    }

    @Test
    fun sessionRefusalStopsTheRouteUntilSignIn() = runBlocking {
        val sessions = manager("2999-01-01T00:00:00Z")
        assertEquals("tok", sessions.accessToken())
        assertEquals(AccountRoutingContext("acct", "dev"), sessions.transportRoutingContext())
        // A permission refusal of one request leaves the session alone.
        sessions.handleRestRejection(403, "HR-PERM-001", null)
        assertEquals(AccountTransportMode.ACCOUNT, sessions.transportMode())
        sessions.handleRestRejection(401, null, "req")
        assertEquals(AccountTransportMode.REAUTHENTICATION_REQUIRED, sessions.transportMode())
        assertEquals(1L, sessions.accountDataEpoch())
        assertNull(sessions.accessToken())
        assertNull(sessions.transportRoutingContext())
    }

    @Test
    fun anExpiredAccessTokenIsNotHandedOut() = runBlocking {
        assertNull(manager("2000-01-01T00:00:00Z").connection("dev"))
    }

    @Test
    fun anExpiredTokenIsRefreshedOnceAndKept() = runBlocking {
        val server = MockWebServer().apply { start() }
        server.enqueue(MockResponse().setBody("""{"session":{"accessToken":"new","accessExpiresAt":"2999-01-01T00:00:00Z","refreshToken":"r2","refreshExpiresAt":"2999-01-01T00:00:00Z"}}"""))
        val sessions = manager("2000-01-01T00:00:00Z", server.url("/").toString())
        assertEquals(AccountControlConnection(server.url("/").toString(), "new"), sessions.accountControlConnection())
        val refresh = server.takeRequest()
        assertEquals("POST /v2/auth/refresh", "${refresh.method} ${refresh.path}")
        assertEquals("""{"refreshToken":"r"}""", refresh.body.readUtf8())
        // The stored token is used from now on, without another refresh.
        assertEquals("new", sessions.accessToken())
        assertEquals(1, server.requestCount)
        server.shutdown()
    }

    @Test
    fun aRefusedRefreshEndsTheSession() = runBlocking {
        val server = MockWebServer().apply { start() }
        server.enqueue(MockResponse().setResponseCode(401).setBody("""{"error":{"code":"HR-AUTH-004"}}"""))
        val sessions = manager("2000-01-01T00:00:00Z", server.url("/").toString())
        assertNull(sessions.accessToken())
        assertEquals(AccountTransportMode.REAUTHENTICATION_REQUIRED, sessions.transportMode())
        server.shutdown()
    }

    @Test
    fun theAvatarIsFetchedOnlyWhenItsRevisionMoves() = runBlocking {
        val server = MockWebServer().apply { start() }
        val sessions = manager("2999-01-01T00:00:00Z", server.url("/").toString())
        fun profile(avatar: String) = MockResponse().setBody(
            """{"version":1,"revision":"3","cursor":"c","profile":{"nameRevision":"1","avatarRevision":"$avatar","account":{"id":"acct","displayName":"Mia"}}}""",
        )
        server.enqueue(profile("2"))
        server.enqueue(MockResponse().setBody("img"))
        sessions.syncProfile()
        assertEquals("/v2/account-data/profile", server.takeRequest().path)
        assertEquals("/v2/account-data/avatar?rev=2", server.takeRequest().path)
        val path = sessions.profile.value!!.avatarPath!!
        assertEquals("Mia", sessions.profile.value!!.name)
        assertEquals("img", java.io.File(path).readText())

        server.enqueue(profile("2"))
        sessions.syncProfile()
        assertEquals(3, server.requestCount)
        assertEquals(path, sessions.profile.value!!.avatarPath)

        server.enqueue(profile("0"))
        sessions.syncProfile()
        assertNull(sessions.profile.value!!.avatarPath)
        assertEquals(false, java.io.File(path).exists())
        server.shutdown()
    }
}
