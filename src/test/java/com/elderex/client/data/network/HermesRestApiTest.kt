package com.elderex.client.data.network

import androidx.test.core.app.ApplicationProvider
import com.elderex.client.data.repository.ConfigRepository
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The REST client against the gateway stand-in, reached through the account stand-in's device route. */
@RunWith(RobolectricTestRunner::class)
class HermesRestApiTest {
    private val standIns = StandIns(ApplicationProvider.getApplicationContext())
    private val api = standIns.rest
    /**
     * Reading the session here runs StandIns' sign-in at construction; the !! fails if no device
     * was selected.
     */
    private val device = standIns.sessions.session.value!!.selectedDeviceId!!

    @After
    fun stop() = standIns.close()

    @Test
    fun statusProbeFollowsTheStoredGatewayAddressAndARelayToADownGatewayIsUnreachable() = runBlocking {
        val address = standIns.credentials.load()!!.baseUrl
        assertTrue(address.startsWith("http://127.0.0.1:"))
        assertEquals(GatewayProbeResult.Reachable, api.probeStatusFor(address, ""))
        standIns.gateway.stop()
        // After the gateway stops, the probe returns Unreachable instead of throwing.
        assertTrue(api.probeStatusFor(address, "") is GatewayProbeResult.Unreachable)
        // Routed calls still reach the account relay, which answers 502 with HR-CONN-006 because
        // its gateway is down.
        val error = runCatching { api.getConfig() }.exceptionOrNull() as HermesApiException
        assertEquals(502, error.code)
        assertEquals("HR-CONN-006", error.errorCode)
    }

    @Test
    fun configIsReadAndPutBackWholeAndAnUnknownProfileIsRefusedWithItsCode() = runBlocking {
        val config = ConfigRepository(api)
        // update reads the profile's config, applies the lambda and puts the whole object back, so
        // provider survives next to the changed model.
        config.update("default") { it["model"] = JsonPrimitive("m2") }
        val stored = config.get("default")
        assertEquals("m2", stored["model"]!!.jsonPrimitive.content)
        assertEquals("stand-in", stored["provider"]!!.jsonPrimitive.content)
        try {
            config.get("nobody"); fail()
        } catch (e: HermesApiException) {
            assertEquals(404, e.code)
            assertEquals("HR-STUB-404", e.errorCode)
            // The request id has 36 characters, the length of a hyphenated UUID.
            assertEquals(36, e.requestId!!.length)
        }
    }

    @Test
    fun anUploadComesBackWholeByHeadAndInRangesThatResumeAPartialFile() = runBlocking {
        // A seeded Random makes the 600 KiB payload the same on every run.
        val bytes = Random(7).nextBytes(600 * 1024)
        val uploaded = api.uploadArtifact("clip.bin", bytes.toRequestBody(), bytes.size.toLong())
        assertEquals("clip.bin" to bytes.size.toLong(), uploaded.name to uploaded.size)
        assertEquals(bytes.size.toLong(), api.fetchArtifactMetadata(uploaded.path, device)!!.sizeBytes)

        val owner = api.artifactOwnerKey(device)!!
        val descriptor = api.prepareArtifactDownload(uploaded.path, device, owner)
        assertEquals(bytes.size.toLong(), descriptor.sizeBytes)
        // Offset 1000 with length 4096 reads bytes 1000 through 5095, which matches
        // copyOfRange(1000, 5096).
        val slice = api.readArtifactRangeWithProgress(descriptor, 1000, 4096, device, owner) {}
        assertArrayEquals(bytes.copyOfRange(1000, 5096), slice)

        // The part file already holds the first 300,000 bytes, and the download must append only
        // the rest.
        val partial = File.createTempFile("artifact", ".part").apply { writeBytes(bytes.copyOf(300_000)) }
        val progress = mutableListOf<Long>()
        api.downloadArtifactRange(descriptor, partial, device, owner) { progress += it }
        assertArrayEquals(bytes, partial.readBytes())
        // The first progress value is already past 300,000, so counting resumes from the existing
        // length instead of restarting at zero.
        assertTrue(progress.first() > 300_000)
        partial.delete()

        // A changed etag is refused rather than mixed into the file.
        val stale = descriptor.copy(etag = "\"0\"")
        val refused = runCatching { api.readArtifactRangeWithProgress(stale, 0, 10, device, owner) {} }.exceptionOrNull()
        // The stale etag fails the precondition, and the server answers 412.
        assertEquals(412, (refused as HermesApiException).code)
    }
}
