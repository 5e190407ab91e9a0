/*
 * Downloads one byte range of an artifact over HTTP, checks that the server returned exactly that
 * range, and reports progress as bytes arrive. Ownership is checked before the request is built,
 * after it is built, and after the body is read. A child job ties coroutine cancellation to the
 * HTTP call, and the finally block ends both.
 */
package com.elderex.client.data.network

import com.elderex.client.domain.ArtifactDownloadDescriptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive

internal suspend fun CoroutineScope.readArtifactRangeWithProgress(
    api: HermesRestApi,
    count: Int,
    descriptor: ArtifactDownloadDescriptor,
    start: Long,
    owner: String,
    deviceId: String?,
    onProgress: (Long) -> Unit,
): ByteArray {
    // The range cap is maxRangeBytes clamped to 256 KiB..1 MiB. For example, a 4 MiB max gives a 1
    // MiB cap. Start must leave count bytes before the end: with size 1000 and count 100, start
    // can be at most 900.
    require(count in 1..descriptor.maxRangeBytes.coerceIn(256 * 1024, 1024 * 1024) && start in 0..descriptor.sizeBytes - count)
    api.requireArtifactOwner(owner, deviceId)
    // Range ends are inclusive, so start 0 with count 100 sends bytes=0-99.
    val end = start + count - 1
    val request = api.builder("/api/files/downloads/${descriptor.artifactId}", deviceId)
        .header("If-Match", descriptor.etag)
        .header("Range", "bytes=$start-$end")
        .get()
        .build()
    // Ownership may have changed while the request was being built.
    api.requireArtifactOwner(owner, deviceId)
    // Redirects are refused, and callTimeout 0 turns off the overall limit, leaving only the
    // connect and read timeouts.
    val call = api.clientFor(request).newBuilder()
        .followRedirects(false)
        .followSslRedirects(false)
        .connectTimeout(15, java.util.concurrent.TimeUnit.SECONDS)
        .readTimeout(75, java.util.concurrent.TimeUnit.SECONDS)
        .callTimeout(0, java.util.concurrent.TimeUnit.MILLISECONDS)
        .build()
        .newCall(request)
    // Child job that cancels the HTTP call when the coroutine is cancelled.
    val cancellation = Job(coroutineContext[Job])
    cancellation.invokeOnCompletion { call.cancel() }
    try {
        call.execute().use { response ->
            if (response.code == 200) throw HermesApiException(501, "range not supported", "HR-FILE-012")
            // Status 200 means the server ignored Range. Any other status except 206 is mapped by
            // artifactResponseError.
            if (response.code != 206) throw api.artifactResponseError(response)
            // The Content-Range must match exactly, for example "bytes 0-99/1000", and the ETag
            // must be unchanged.
            if (response.header("etag") != descriptor.etag ||
                response.header("content-range") != "bytes $start-$end/${descriptor.sizeBytes}" ||
                response.body!!.contentLength() != count.toLong()
            ) throw HermesApiException(502, "invalid video range")
            val output = ByteArray(count)
            response.body!!.byteStream().use { input ->
                var filled = 0
                while (filled < count) {
                    // Cancellation is checked before each read, not only when the call is
                    // cancelled.
                    ensureActive()
                    val read = input.read(output, filled, count - filled)
                    if (read < 0) throw HermesApiException(502, "incomplete video range")
                    filled += read
                    // Progress reports the running total, not the size of this read.
                    onProgress(filled.toLong())
                }
                // One more read must hit end of stream, or the body was longer than declared.
                if (input.read() != -1) throw HermesApiException(502, "video range exceeded")
            }
            api.requireArtifactOwner(owner, deviceId)
            return output
        }
    } finally {
        // Completing the job fires invokeOnCompletion, which cancels the call.
        cancellation.complete()
        call.cancel()
    }
}
