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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountSessionManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun manager(accessExpiresAt: String): AccountSessionManager {
        val credentials = EncryptedCredentialStore(context)
        credentials.prefs.edit()
            .putString("account_session", Json.encodeToString(AccountSession.serializer(), AccountSession("https://a.test", "acct", "inst", "gen", selectedDeviceId = "dev")))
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
}
