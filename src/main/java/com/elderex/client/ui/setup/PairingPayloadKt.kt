@file:JvmName("PairingPayloadKt")

package com.elderex.client.ui.setup

import kotlinx.serialization.json.Json

private val pairingJson: Json = Json { ignoreUnknownKeys = true }

/**
 * Decodes a QR string (or any pasted JSON blob) into a [PairingPayload] or null. Returns
 * null — never throws — when the input does not decode, is not v=1, or carries a non-http(s)
 * URL.
 *
 * `ignoreUnknownKeys = true` lets payloads with extra fields decode cleanly. Both http:// and
 * https:// URLs are accepted.
 */
fun parsePairingPayload(raw: String): PairingPayload? {
    // Any decode failure, including malformed JSON or a wrong field type, becomes null rather than
    // an exception.
    val p = runCatching { pairingJson.decodeFromString<PairingPayload>(raw) }.getOrNull()
        ?: return null
    if (p.v != 1) return null
    if (!p.url.startsWith("http://") && !p.url.startsWith("https://")) return null
    return p
}
