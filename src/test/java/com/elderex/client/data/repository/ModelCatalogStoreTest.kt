/*
 * Exercises ModelCatalogStore against a REST API aimed at a local MockWebServer. Network state is
 * controlled through Robolectric's ConnectivityManager shadow. One test walks refresh(force)
 * through four steps: unvalidated network, first load, repeat load, and forced failure. Each step
 * checks the active catalog state and the server's request count.
 */
package com.elderex.client.data.repository

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import com.elderex.client.data.auth.AccountConnection
import com.elderex.client.data.auth.AccountDeviceRouteMode
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.AccountSessionStore
import com.elderex.client.data.auth.EncryptedCredentialStore
import com.elderex.client.data.network.AccountApi
import com.elderex.client.data.network.ConnectivityChecker
import com.elderex.client.data.network.HermesGatewayClient
import com.elderex.client.data.network.HermesRestApi
import com.elderex.client.data.network.RoutedRestRecoverySignal
import com.elderex.client.data.sync.SqliteModelPreferenceCacheStore
import com.elderex.client.notifications.push.PushRegistrationManager
import dagger.Lazy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class ModelCatalogStoreTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = MockWebServer().apply { start() }
    /**
     * Unknown keys in the catalog JSON are ignored instead of failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Every device id, with null mapped to "dev-1", resolves to the server's base URL, so every
     * catalog request reaches this server.
     */
    private val rest = HermesRestApi(OkHttpClient(), OkHttpClient(), json, { device ->
        AccountConnection(server.url("/").toString(), "tok", device ?: "dev-1", AccountDeviceRouteMode.SINGLE_BINDING, "acc")
    }, RoutedRestRecoverySignal())
    private val accounts = AccountSessionManager(
        context, AccountSessionStore(EncryptedCredentialStore(context)), AccountApi(OkHttpClient(), json),
        Lazy<PushRegistrationManager> { error("unused") }, SqliteModelPreferenceCacheStore(context, "catalog-test.db"),
    )
    private val scope = CoroutineScope(Dispatchers.Default)
    private val credentials = EncryptedCredentialStore(context)
    private val store = ModelCatalogStore(
        ModelRepository(rest), ProfileManager(ProfileRepository(rest), accounts), credentials, ConnectivityChecker(context),
        ChatRepository(HermesGatewayClient(OkHttpClient(), OkHttpClient(), json, scope, accounts)), scope, accounts,
    )

    @After
    fun stop() = server.shutdown()

    /**
     * Sets the active network to report internet capability. It reports validated capability only
     * when asked to.
     */
    private fun online(validated: Boolean) {
        val manager = context.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        if (validated) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, caps)
    }

    @Test
    fun aLoadedCatalogIsKeptUntilForcedAndSurvivesAFailedRefresh() = runBlocking {
        // Without a validated network the refresh fails before any request is sent, so the server
        // sees none.
        online(validated = false)
        store.refresh(false)
        assertTrue(store.active.value.failed)
        assertEquals(0, server.requestCount)

        online(validated = true)
        // One provider, openai, offering a single model, gpt.
        server.enqueue(MockResponse().setBody("""{"providers":[{"slug":"openai","models":["gpt"]}]}"""))
        store.refresh(false)
        assertEquals("/api/models", server.takeRequest().path)
        assertEquals(listOf("gpt"), store.active.value.providers.single().models)
        assertTrue(store.active.value.loaded)

        // A non-forced refresh of a catalog that is already loaded sends no request. The count
        // stays at 1.
        store.refresh(false)
        assertEquals(1, server.requestCount)

        // A forced refresh does reach the server. The 500 answer sets failed and clears
        // refreshing, while the openai catalog loaded earlier is kept.
        server.enqueue(MockResponse().setResponseCode(500))
        store.refresh(true)
        assertEquals(2, server.requestCount)
        assertTrue(store.active.value.failed)
        assertFalse(store.active.value.refreshing)
        assertEquals("openai", store.active.value.providers.single().slug)
    }
}
