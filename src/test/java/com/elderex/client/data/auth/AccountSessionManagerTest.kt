package com.elderex.client.data.auth

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elderex.client.data.network.AccountApi
import com.elderex.client.data.network.AccountTokensDto
import com.elderex.client.data.network.StandIns
import com.elderex.client.data.sync.SqliteModelPreferenceCacheStore
import com.elderex.client.notifications.push.PushRegistrationManager
import com.elderex.client.stubs.AccountStandIn
import dagger.Lazy
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountSessionManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * The entries go in under the keys the manager reads its session and tokens from, and commit()
     * writes them synchronously, so the manager built below already holds them. The refresh expiry
     * lies far ahead, so accessExpiresAt alone decides whether the access token is current. The
     * push manager is a Lazy that throws if it is ever asked for.
     */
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
        // Unlike the 403 above, a 401 is taken as a refusal of the session itself: from here on
        // accessToken and transportRoutingContext both answer null, and the account data epoch
        // reads 1.
        sessions.handleRestRejection(401, null, "req")
        assertEquals(AccountTransportMode.REAUTHENTICATION_REQUIRED, sessions.transportMode())
        assertEquals(1L, sessions.accountDataEpoch())
        assertNull(sessions.accessToken())
        assertNull(sessions.transportRoutingContext())
    }

    /**
     * A new sign-in replaces a refused session and waits for its device; a committed deletion
     * outranks everything until a new sign-in starts, which starts signed out.
     */
    @Test
    fun eachModeFollowsTheSessionsState() = runBlocking {
        val sessions = manager("2999-01-01T00:00:00Z")
        sessions.handleRestRejection(401, null, null)
        val tokens = Json.decodeFromString(AccountTokensDto.serializer(),
            """{"accessToken":"t2","accessExpiresAt":"2999-01-01T00:00:00Z","refreshToken":"r2","refreshExpiresAt":"2999-01-01T00:00:00Z"}""")
        // This session carries no selectedDeviceId, which is why the mode stops at
        // DEVICE_SELECTION_REQUIRED until routeToDevice names one.
        sessions.signedIn(AccountSession("https://a.test", "acct", "inst2", "gen"), tokens)
        assertEquals(AccountTransportMode.DEVICE_SELECTION_REQUIRED, sessions.transportMode())
        // Listing the devices to pick from needs the token already.
        assertEquals("t2", sessions.accessToken())
        sessions.routeToDevice("dev")
        assertEquals(AccountTransportMode.ACCOUNT, sessions.transportMode())
        // Unlike device selection above, a committed deletion also withholds the access token.
        sessions.accountDeletionCommitted()
        assertEquals(AccountTransportMode.ACCOUNT_DELETION_COMMITTED, sessions.transportMode())
        assertNull(sessions.accessToken())
        sessions.startNewSignIn()
        assertEquals(AccountTransportMode.SIGNED_OUT, sessions.transportMode())
    }

    @Test
    fun anExpiredAccessTokenIsNotHandedOut() = runBlocking {
        // The access expiry is in the past, and connection answers null rather than handing out
        // the expired token.
        assertNull(manager("2000-01-01T00:00:00Z").connection("dev"))
    }

    @Test
    fun anExpiredTokenIsRefreshedOnceAndAReplayedRefreshEndsTheSession() = runBlocking {
        StandIns(context).use { standIns ->
            val sessions = standIns.sessions
            val store = AccountSessionStore(standIns.credentials)
            // Only the access expiry moves into the past; the refresh token stays the one the
            // sign-in issued, so the next accessToken call has to refresh.
            val signedIn = store.tokens()!!.copy(accessExpiresAt = "2000-01-01T00:00:00Z")
            store.saveTokens(signedIn)
            val fresh = sessions.accessToken()!!
            assertNotEquals(signedIn.accessToken, fresh)
            // The new token is kept (no second refresh) and the account service takes it.
            assertEquals(fresh, sessions.accessToken())
            assertEquals(AccountStandIn.DEVICE_ID, standIns.accountApi.devices(standIns.accountUrl, fresh).items.single().deviceId)
            // A refresh token is good once: the replayed one is refused and the session ends.
            store.saveTokens(signedIn)
            assertNull(sessions.accessToken())
            assertEquals(AccountTransportMode.REAUTHENTICATION_REQUIRED, sessions.transportMode())
        }
    }

    @Test
    fun theAvatarIsFetchedOnlyWhenItsRevisionMoves() = runBlocking {
        // Responses are served from this queue in order, so requestCount counts exactly the
        // profile and avatar fetches the syncs make.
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

        // Revision 2 again: the profile is fetched as request 3 but no avatar follows, and the
        // stored path stays the same.
        server.enqueue(profile("2"))
        sessions.syncProfile()
        assertEquals(3, server.requestCount)
        assertEquals(path, sessions.profile.value!!.avatarPath)

        // Another account with the same revision gets its own avatar.
        val tokens = AccountSessionStore(EncryptedCredentialStore(context)).tokens()!!
        // The count goes from 3 to 5 below: this account's profile and then its own avatar,
        // although the revision is unchanged.
        sessions.signedIn(AccountSession(server.url("/").toString(), "other", "inst", "gen", selectedDeviceId = "dev"), tokens)
        server.enqueue(profile("2"))
        server.enqueue(MockResponse().setBody("other img"))
        sessions.syncProfile()
        assertEquals(5, server.requestCount)
        assertEquals("other img", java.io.File(sessions.profile.value!!.avatarPath!!).readText())

        // With revision 0 the profile keeps no avatar path, and the file the first sync wrote no
        // longer exists.
        server.enqueue(profile("0"))
        sessions.syncProfile()
        assertNull(sessions.profile.value!!.avatarPath)
        assertEquals(false, java.io.File(path).exists())
        server.shutdown()
    }
}
