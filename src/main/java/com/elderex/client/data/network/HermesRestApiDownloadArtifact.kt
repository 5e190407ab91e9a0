/*
 * Downloads a server file into a local destination, enforcing a byte cap and reporting progress.
 * The path is URL-encoded, a thumbnail width may be added, and the call gets a 10-minute limit.
 * The body is then copied to disk in 64 KiB chunks. Any throw, whether from the request, a size
 * check or the copy, deletes the destination first, so a failed download leaves no file behind.
 */
package com.elderex.client.data.network

import com.elderex.client.data.diagnostics.DebugLog
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

internal suspend fun HermesRestApi.downloadArtifact(
    path: String,
    thumbWidth: Int?,
    destination: File,
    maxBytes: Long,
    onProgress: (Long, Long?) -> Unit,
): File {
    // Encoding the whole path stops spaces, slashes and '&' from breaking the query string; for
    // example, "a b/c" becomes "a+b%2Fc".
    val encoded = URLEncoder.encode(path, "UTF-8")
    val thumb = thumbWidth?.let { "&thumb=$it" } ?: ""
    val apiPath = "/api/files?path=$encoded$thumb"
    val request = builder(apiPath).get().build()
    val call = clientFor(request).newCall(request)
    // This limit covers the whole call, including the body-reading loop below.
    call.timeout().timeout(10L, TimeUnit.MINUTES)
    val started = System.currentTimeMillis()
    val response = try {
        call.execute()
    } catch (error: Throwable) {
        // Don't leave a partial file behind when the request fails.
        destination.delete()
        throw error
    }
    return try {
        response.use { resp ->
            if (!resp.isSuccessful) {
                val elapsedMs = System.currentTimeMillis() - started
                // The server's error text becomes the message; if reading it fails or it is blank,
                // "HTTP <code>" is used instead.
                val text = runCatching { resp.body!!.string() }.getOrDefault("")
                val message = text.ifBlank { "HTTP ${resp.code}" }
                if (DebugLog.isEnabled()) {
                    DebugLog.log(
                        "rest",
                        "GET $apiPath ← ${resp.code} (${elapsedMs}ms) ${message.take(200)}",
                    )
                }
                throw HermesApiException(resp.code, message)
            }
            val body = resp.body!!
            val contentLength = body.contentLength()
            // contentLength() returns -1 when the length is unknown, so only the in-loop check
            // enforces maxBytes then.
            val totalBytes = if (contentLength >= 0) contentLength else null
            if (totalBytes != null && totalBytes > maxBytes) {
                throw HermesApiException(413, "file is too large")
            }
            destination.parentFile?.mkdirs()
            var bytesRead = 0L
            body.byteStream().use { input ->
                BufferedOutputStream(FileOutputStream(destination), 8192).use { output ->
                    val buffer = ByteArray(65536)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        bytesRead += read
                        // The running total is checked before each write; for example, with
                        // maxBytes 100000, two 65536-byte reads reach 131072 and throw before the
                        // second write.
                        if (bytesRead > maxBytes) {
                            throw HermesApiException(413, "file is too large")
                        }
                        output.write(buffer, 0, read)
                        // Reports the cumulative byte count and the declared total, or null when
                        // unknown.
                        onProgress(bytesRead, totalBytes)
                    }
                }
            }
            if (DebugLog.isEnabled()) {
                val elapsedMs = System.currentTimeMillis() - started
                DebugLog.log(
                    "rest",
                    "GET $apiPath ← ${resp.code} (${elapsedMs}ms) ${bytesRead}b → ${destination.name}",
                )
            }
            destination
        }
    } catch (error: Throwable) {
        // Same partial-file guard for failures while reading the body.
        destination.delete()
        throw error
    }
}
