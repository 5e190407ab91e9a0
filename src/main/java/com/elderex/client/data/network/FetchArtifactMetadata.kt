/*
 * Sends a HEAD to /api/files to learn an artifact's size and the limit that applies to downloading
 * it. It returns null when the server rejects HEAD or gives no usable content-length. The
 * effective limit is then derived from optional server headers.
 */
package com.elderex.client.data.network

import com.elderex.client.domain.ArtifactMetadata
import java.net.URLEncoder

internal suspend fun HermesRestApi.fetchArtifactMetadata(
    path: String,
    deviceId: String
): ArtifactMetadata? {
    val encoded = URLEncoder.encode(path, "UTF-8")
    val request = builder("/api/files?path=$encoded", deviceId).head().build()
    val call = restCall(request)
    return try {
        call.execute().use { response ->
            // HEAD not supported by the server: no metadata available
            if (response.code == 405 || response.code == 501) return@use null
            if (!response.isSuccessful) {
                throw HermesApiException(response.code, "artifact metadata unavailable")
            }
            val length = response.header("content-length")?.toLongOrNull()
                ?.takeIf { it >= 0 }
                ?: return@use null
            // A missing, non-numeric or non-positive header falls back to 104857600 bytes.
            val serverCap = response.header("x-hermes-max-file-bytes")
                ?.toLongOrNull()
                ?.takeIf { it > 0 }
                ?: 104_857_600L
            val supportsLargeChannel = response.header(
                "x-hermes-file-channel"
            ) == "1"
            val downloadLimit = response.header(
                "x-hermes-max-download-bytes"
            )?.toLongOrNull()?.takeIf { it > 0 }
            // The larger download limit is used only when the channel flag is "1" and a positive
            // limit is given. Otherwise the server cap is clamped, so a 200 MiB cap without the
            // channel becomes 104857600 bytes.
            val effectiveLimit = if (supportsLargeChannel && downloadLimit != null) {
                downloadLimit
            } else {
                minOf(serverCap, 104_857_600L)
            }
            ArtifactMetadata(
                length,
                effectiveLimit,
                supportsLargeChannel &&
                    downloadLimit != null
            )
        }
    } finally {
        // Runs on every exit path, including thrown exceptions.
        call.cancel()
    }
}
