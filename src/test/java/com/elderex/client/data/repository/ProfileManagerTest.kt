package com.elderex.client.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elderex.client.data.auth.AccountConnection
import com.elderex.client.data.auth.AccountDeviceRouteMode
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.AccountSessionStore
import com.elderex.client.data.auth.EncryptedCredentialStore
import com.elderex.client.data.network.AccountApi
import com.elderex.client.data.network.HermesRestApi
import com.elderex.client.data.network.RoutedRestRecoverySignal
import com.elderex.client.data.sync.SqliteModelPreferenceCacheStore
import com.elderex.client.notifications.push.PushRegistrationManager
import dagger.Lazy
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = MockWebServer().apply { start() }
    private val rest = HermesRestApi(OkHttpClient(), OkHttpClient(), Json { ignoreUnknownKeys = true }, { device ->
        AccountConnection(server.url("/").toString(), "tok", device ?: "dev-1", AccountDeviceRouteMode.SINGLE_BINDING, "acc")
    }, RoutedRestRecoverySignal())
    private val accounts = AccountSessionManager(
        context, AccountSessionStore(EncryptedCredentialStore(context)), AccountApi(OkHttpClient(), Json),
        Lazy<PushRegistrationManager> { error("unused") }, SqliteModelPreferenceCacheStore(context, "profiles-test.db"),
    )

    @After
    fun stop() = server.shutdown()

    private fun profiles(default: String, vararg names: String) = MockResponse().setBody(
        names.joinToString(",", """{"profiles":[""", "]}") { """{"name":"$it","is_default":${it == default}}""" },
    )

    @Test
    fun theChosenProfileStaysWhileTheGatewayStillListsIt() = runBlocking {
        val manager = ProfileManager(ProfileRepository(rest), accounts)
        server.enqueue(profiles("work", "home", "work"))
        manager.refresh()
        assertEquals("work", manager.active.value)
        assertEquals("/api/profiles", server.takeRequest().path)
        // A new default elsewhere does not move the user off a profile that still exists.
        server.enqueue(profiles("home", "home", "work"))
        manager.refresh()
        assertEquals("work", manager.active.value)
        // Once it is gone, the gateway's default takes over.
        server.enqueue(profiles("home", "home"))
        manager.refresh()
        assertEquals("home", manager.active.value)
    }
}
