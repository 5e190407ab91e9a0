/*
 * Streams a file or thumbnail from /api/files to a local file while enforcing a byte cap and
 * reporting progress. Failures are surfaced as HermesApiException. On any exception the partial
 * destination file is deleted before rethrowing.
 */
package com.elderex.client.data.network

import com.elderex.client.data.diagnostics.DebugLog
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

internal suspend fun HermesRestApi.downloadArtifactFile(
    path: String,
    thumbWidth: Int?,
    deviceId: String,
    destination: File,
    maxBytes: Long,
    onProgress: (Long, Long?) -> Unit
): File {
    val encoded = URLEncoder.encode(path, "UTF-8")
    // The thumb parameter is appended only when a width is given; otherwise the full file is
    // requested.
    val thumb = thumbWidth?.let { "&thumb=$it" }.orEmpty()
    val request = builder("/api/files?path=$encoded$thumb", deviceId)
        .get()
        .build()
    val client = clientFor(request)
    val call = client.newCall(request)
    // An OkHttp call timeout spans the whole call, including reading the body, so the entire
    // download must finish within ten minutes.
    call.timeout().timeout(
        10L,
        TimeUnit.MINUTES
    )
    val started = System.currentTimeMillis()
    return try {
        call.execute().use { response ->
            if (!response.isSuccessful) {
                val elapsed = System.currentTimeMillis() - started
                val error = runCatching { response.body!!.string() }
                    .getOrDefault("")
                    .ifBlank { "HTTP ${response.code}" }
                if (DebugLog.isEnabled()) {
                    DebugLog.log("rest", "GET /api/files ← ${response.code} (${elapsed}ms)")
                }
                throw HermesApiException(response.code, error)
            }
            val body = response.body!!
            // contentLength() returns -1 when the length is unknown. That becomes null, which
            // skips the early check and gives onProgress a null total.
            val expected = body.contentLength().takeIf { it >= 0 }
            if (expected != null && expected > maxBytes) {
                throw HermesApiException(413, "file is too large")
            }
            destination.parentFile?.mkdirs()
            var bytes = 0L
            body.byteStream().use { source ->
                BufferedOutputStream(
                    FileOutputStream(destination),
                    8192
                ).use { out ->
                    val buffer = ByteArray(65536)
                    while (true) {
                        val count = source.read(buffer)
                        if (count < 0) break
                        bytes += count
                        // The count is checked as data arrives, so the cap also holds when the
                        // length was absent or understated. With maxBytes 100000, the second
                        // 65536-byte read brings the total to 131072 and throws before that chunk
                        // is written.
                        if (bytes > maxBytes) {
                            throw HermesApiException(413, "file is too large")
                        }
                        out.write(buffer, 0, count)
                        onProgress(bytes, expected)
                    }
                }
            }
            if (DebugLog.isEnabled()) {
                val elapsed = System.currentTimeMillis() - started
                DebugLog.log(
                    "rest",
                    "GET /api/files ← ${response.code} (${elapsed}ms) ${bytes}b"
                )
            }
            destination
        }
    } catch (error: Throwable) {
        // Covers the early 413, a read failure and coroutine cancellation alike, so no partial
        // file is left at the destination.
        destination.delete()
        throw error
    }
}
