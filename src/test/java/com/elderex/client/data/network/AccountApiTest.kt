package com.elderex.client.data.network

import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Runs in the Robolectric sandbox although it needs no Context: okhttp and coroutines first used
 * outside it would initialise android classes without their natives for the tests that follow.
 */
@RunWith(RobolectricTestRunner::class)
class AccountApiTest {
    private val server = MockWebServer().apply { start() }
    private val api = AccountApi(OkHttpClient(), Json { ignoreUnknownKeys = true })
    private val base = server.url("/").toString()

    @After
    fun stop() = server.shutdown()

    @Test
    fun capabilitiesDecodeSyncAndPushBlocks() = runBlocking {
        server.enqueue(MockResponse().setBody(
            """{"accountAuth":{"modelPreferencesSync":{"version":1,"maxModels":500,"retentionDays":90}},"push":{"providers":["fcm"]},"extra":1}""",
        ))
        val capabilities = api.capabilities(base)
        assertEquals(ModelPreferencesCapabilityDto(1, 500, 90), capabilities.accountAuth.modelPreferencesSync)
        assertEquals(listOf("fcm"), capabilities.push?.providers)
        assertEquals(null, capabilities.legacy)
    }

    @Test
    fun refusalBecomesAccountApiExceptionWithItsCode() = runBlocking {
        server.enqueue(MockResponse().setResponseCode(409).setBody(
            """{"error":{"code":"HR-SYNC-013","correlationId":"c0ffee00-0000-4000-8000-000000000000"}}""",
        ))
        try {
            api.modelPreferences(base, "token-1", cursor = "cur/1")
            fail("expected a refusal")
        } catch (error: AccountApiException) {
            assertEquals(409, error.statusCode)
            assertEquals("HR-SYNC-013", error.errorCode)
            assertFalse(error.retryable)
        }
        val request = server.takeRequest()
        assertEquals("Bearer token-1", request.getHeader("Authorization"))
        assertEquals("cur/1", request.requestUrl?.queryParameter("cursor"))
    }

    @Test
    fun serverFaultIsRetryable() = runBlocking {
        server.enqueue(MockResponse().setResponseCode(503).setBody("down"))
        val error = runCatching { api.devices(base, "t") }.exceptionOrNull() as AccountApiException
        assertTrue(error.retryable)
        assertEquals(null, error.errorCode)
    }
}
