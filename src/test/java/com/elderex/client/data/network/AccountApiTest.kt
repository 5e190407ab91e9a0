/*
 * Tests AccountApi in two settings. Against AccountStandIn, through StandIns, a signed-in session
 * reads capabilities and its device list, and a tampered bearer gets a 401 carrying HR-AUTH-003.
 * Against scripted MockWebServer answers, a 409 error body keeps its code and is not retryable,
 * while a 503 with a non-JSON body is retryable and has no code. The second test also checks that
 * the bearer and cursor reach the server as sent.
 */
package com.elderex.client.data.network

import androidx.test.core.app.ApplicationProvider
import com.elderex.client.data.auth.AccountTransportMode
import com.elderex.client.stubs.AccountStandIn
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Runs in the Robolectric sandbox: the session manager needs a Context, and okhttp and coroutines
 * first used outside it would initialise android classes without their natives for the tests that follow.
 */
@RunWith(RobolectricTestRunner::class)
class AccountApiTest {
    @Test
    fun aSignedInAccountReadsCapabilitiesAndDevicesAndABadBearerIsRefused() = runBlocking {
        StandIns(ApplicationProvider.getApplicationContext()).use { standIns ->
            assertEquals(AccountTransportMode.ACCOUNT, standIns.sessions.transportMode())
            val bearer = standIns.sessions.accessToken()!!
            assertEquals(listOf("fcm"), standIns.accountApi.capabilities(standIns.accountUrl).push?.providers)
            val devices = standIns.accountApi.devices(standIns.accountUrl, bearer)
            assertEquals(listOf(AccountStandIn.DEVICE_ID to "owner"), devices.items.map { it.deviceId to it.access })
            assertEquals(AccountStandIn.DEVICE_ID, standIns.sessions.session.value!!.selectedDeviceId)

            val denied = runCatching { standIns.accountApi.devices(standIns.accountUrl, "t-$bearer") }.exceptionOrNull() as AccountApiException
            assertEquals(401 to "HR-AUTH-003", denied.statusCode to denied.errorCode)
            assertFalse(denied.retryable)
        }
    }

    /** A server fault can't be brought about on the stand-in: the refusal rules are checked on scripted answers. */
    @Test
    fun refusalKeepsItsCodeAndOnlyServerFaultsRetry() = runBlocking {
        // The two scripted answers are served in order: the first call gets the 409 and the second
        // gets the 503.
        val server = MockWebServer().apply { start() }
        val api = AccountApi(OkHttpClient(), Json { ignoreUnknownKeys = true })
        val base = server.url("/").toString()
        server.enqueue(MockResponse().setResponseCode(409).setBody(
            """{"error":{"code":"HR-SYNC-013","correlationId":"c0ffee00-0000-4000-8000-000000000000"}}""",
        ))
        server.enqueue(MockResponse().setResponseCode(503).setBody("down"))
        try {
            api.modelPreferences(base, "token-1", cursor = "cur/1")
            fail("expected a refusal")
        } catch (error: AccountApiException) {
            assertEquals(409 to "HR-SYNC-013", error.statusCode to error.errorCode)
            assertFalse(error.retryable)
        }
        // takeRequest returns the first request, so the headers and query of the refused call are
        // checked.
        val request = server.takeRequest()
        assertEquals("Bearer token-1", request.getHeader("Authorization"))
        // The slash in cur/1 comes back intact as a decoded query parameter.
        assertEquals("cur/1", request.requestUrl?.queryParameter("cursor"))
        // The second call has no cursor and meets the 503, whose plain-text body gives no error
        // code.
        val fault = runCatching { api.modelPreferences(base, "t") }.exceptionOrNull() as AccountApiException
        assertTrue(fault.retryable)
        assertEquals(null, fault.errorCode)
        server.shutdown()
    }
}
