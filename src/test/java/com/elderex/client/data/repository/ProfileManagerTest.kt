/*
 * Tests how ProfileManager picks the active profile from the gateway's profile lists. The first
 * test queues lists on a MockWebServer. The second runs a full session and model round through
 * StandIns, set up with the profiles "work" and "default", and checks that each profile keeps its
 * own sessions and model.
 */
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
import com.elderex.client.data.network.StandIns
import com.elderex.client.data.sync.SqliteModelPreferenceCacheStore
import com.elderex.client.notifications.push.PushRegistrationManager
import dagger.Lazy
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonPrimitive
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

    /**
     * Builds a profile list where only the named default has is_default true. For example,
     * profiles("work", "home", "work") yields home with false and work with true.
     */
    private fun profiles(default: String, vararg names: String) = MockResponse().setBody(
        names.joinToString(",", """{"profiles":[""", "]}") { """{"name":"$it","is_default":${it == default}}""" },
    )

    @Test
    fun theChosenProfileStaysWhileTheGatewayStillListsIt() = runBlocking {
        val manager = ProfileManager(ProfileRepository(rest), accounts)
        server.enqueue(profiles("work", "home", "work"))
        // On the first refresh there is no prior choice, so the gateway's default "work" becomes
        // active.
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

    @Test
    fun eachProfileOfTheGatewayKeepsItsOwnSessionsAndModel() = runBlocking {
        // use closes the StandIns helper even when an assertion fails.
        StandIns(context, listOf("work", "default")).use { standIns ->
            standIns.profiles.refresh()
            // "default" is expected to become active after the refresh.
            assertEquals("default", standIns.profiles.active.value)

            // The session is created and prompted under "work" while "default" is the active
            // profile.
            val id = standIns.chat.createSession("work").id
            standIns.chat.submit(id, "hello")
            // The listing updates asynchronously, so poll for up to 5 seconds until any session
            // appears.
            val listed = withTimeout(5_000) {
                var sessions = standIns.sessionRepository.listAllProfiles()
                while (sessions.isEmpty()) {
                    delay(50)
                    sessions = standIns.sessionRepository.listAllProfiles()
                }
                sessions
            }
            // Exactly one session is listed across all profiles, and it is tagged with "work".
            assertEquals(listOf(id to "work"), listed.map { it.id to it.profile })

            // The model is changed for "work" only. The config of "default" still reports "echo".
            standIns.rest.setProfileModel("work", "p2", "m2")
            assertEquals("m2", standIns.rest.getConfig("work")["model"]!!.jsonPrimitive.content)
            assertEquals("echo", standIns.rest.getConfig("default")["model"]!!.jsonPrimitive.content)
        }
    }
}
