package com.elderex.client.data.network

import com.elderex.client.data.auth.AccountConnection
import com.elderex.client.data.auth.AccountDeviceRouteMode
import com.elderex.client.data.repository.ConfigRepository
import com.elderex.client.domain.ArtifactDownloadDescriptor
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test

class HermesRestApiTest {
    private val server = MockWebServer().apply { start() }
    private var mode = AccountDeviceRouteMode.SINGLE_BINDING
    private val api = HermesRestApi(OkHttpClient(), OkHttpClient(), Json { ignoreUnknownKeys = true }, { device ->
        AccountConnection(server.url("/").toString(), "tok", device ?: "dev-1", mode, "acc")
    }, RoutedRestRecoverySignal())

    @After
    fun stop() = server.shutdown()

    @Test
    fun configRoundTripPutsTheWholeObjectBackUnderConfig() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"model":"old","memory":{"on":true}}"""))
        server.enqueue(MockResponse().setResponseCode(200))

        ConfigRepository(api).update("work") { it["model"] = JsonPrimitive("new") }

        val get = server.takeRequest()
        assertEquals("GET /api/config?profile=work", "${get.method} ${get.path}")
        assertEquals("Bearer tok", get.getHeader("Authorization"))
        val put = server.takeRequest()
        assertEquals("PUT /api/config?profile=work", "${put.method} ${put.path}")
        val sent = Json.parseToJsonElement(put.body.readUtf8()).jsonObject["config"]!!.jsonObject
        assertEquals("new", sent["model"]!!.jsonPrimitive.content)
        assertEquals(true, sent["memory"]!!.jsonObject["on"]!!.jsonPrimitive.content.toBoolean())
    }

    @Test
    fun explicitDeviceRoutesUnderItsDevicePrefix() = runBlocking {
        mode = AccountDeviceRouteMode.EXPLICIT_DEVICE
        server.enqueue(MockResponse().setBody("{}"))
        api.getConfig(null)
        assertEquals("/v2/devices/dev-1/config", server.takeRequest().path)
    }

    @Test
    fun errorEnvelopeBecomesHermesApiExceptionWithItsCode() = runBlocking {
        val id = "0123abcd-0000-4000-8000-00000000beef"
        server.enqueue(MockResponse().setResponseCode(409).setBody("""{"error":{"code":"HR-SESS-027","correlationId":"$id"}}"""))
        server.enqueue(MockResponse().setResponseCode(502).setBody("""{"error":"hermes_unreachable"}"""))
        try {
            api.getConfig("p"); fail()
        } catch (e: HermesApiException) {
            assertEquals(409, e.code); assertEquals("HR-SESS-027", e.errorCode); assertEquals(id, e.requestId)
        }
        try {
            api.getConfig("p"); fail()
        } catch (e: HermesApiException) {
            assertEquals(502, e.code); assertEquals("HR-CONN-006", e.errorCode)
        }
    }

    @Test
    fun rangedReadSendsRangeAndIfMatchAndRefusesAWholeFileAnswer() = runBlocking {
        val descriptor = ArtifactDownloadDescriptor("a1", 1000, "\"e1\"", "video/mp4", 1000)
        val owner = api.artifactOwnerKey("dev-1")!!
        server.enqueue(
            MockResponse().setResponseCode(206).setHeader("etag", "\"e1\"")
                .setHeader("content-range", "bytes 10-13/1000").setBody(Buffer().write(byteArrayOf(1, 2, 3, 4))),
        )
        server.enqueue(MockResponse().setResponseCode(200).setBody("whole"))

        val progress = mutableListOf<Long>()
        val bytes = api.readArtifactRangeWithProgress(descriptor, 10, 4, "dev-1", owner) { progress += it }

        assertArrayEquals(byteArrayOf(1, 2, 3, 4), bytes)
        assertEquals(4L, progress.last())
        val request = server.takeRequest()
        assertEquals("/api/files/downloads/a1", request.path)
        assertEquals("bytes=10-13", request.getHeader("Range"))
        assertEquals("\"e1\"", request.getHeader("If-Match"))
        try {
            api.readArtifactRangeWithProgress(descriptor, 10, 4, "dev-1", owner) {}; fail()
        } catch (e: HermesApiException) {
            assertEquals(501, e.code); assertEquals("HR-FILE-012", e.errorCode)
        }
    }

    @Test
    fun rangeDownloadResumesFromThePartialFileLength() = runBlocking {
        val descriptor = ArtifactDownloadDescriptor("a2", 8, "e2", "application/pdf", 8)
        val partial = java.io.File.createTempFile("artifact", ".part").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        server.enqueue(
            MockResponse().setResponseCode(206).setHeader("etag", "e2")
                .setHeader("content-range", "bytes 4-7/8").setBody(Buffer().write(byteArrayOf(5, 6, 7, 8))),
        )

        api.downloadArtifactRange(descriptor, partial, "dev-1", api.artifactOwnerKey("dev-1")!!) {}

        assertEquals("bytes=4-7", server.takeRequest().getHeader("Range"))
        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8), partial.readBytes())
        assertEquals(true, partial.delete())
    }
}
