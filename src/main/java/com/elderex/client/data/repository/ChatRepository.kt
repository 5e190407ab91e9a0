package com.elderex.client.data.repository

import java.util.Base64
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import com.elderex.client.data.network.HermesGatewayClient

fun modelSwitchValue(provider: String, model: String): String {
    // A provider with any whitespace would split into extra tokens in the returned value.
    if (provider.isBlank() || provider.any(Char::isWhitespace)) {
        throw IllegalArgumentException("Hermes config.set cannot parse a provider slug containing whitespace")
    }
    val switchFlags = setOf("--provider", "--reasoning", "--global", "--session", "--refresh", "--once")
    // Rejects a model whose whitespace-separated tokens include a switch flag, since the returned
    // value is itself a flag-bearing string.
    if (model.isBlank() || model.split(Regex("\\s+")).any { it in switchFlags }) {
        throw IllegalArgumentException("Hermes config.set cannot parse a model name containing switch flags")
    }
    // Example: model "m1", provider "p" gives "m1 --provider p --session".
    return "$model --provider $provider --session"
}

/**
 * Any malformed entry, blank id or unknown status fails the whole snapshot rather than skipping
 * that session.
 */
fun parseActiveSessions(result: JsonElement): ActiveSessionsSnapshot {
    val sessions = (result as? JsonObject)?.get("sessions") as? JsonArray
        ?: throw IllegalArgumentException("session.active_list has no sessions array")
    return ActiveSessionsSnapshot(sessions.map { element ->
        val session = element as? JsonObject ?: throw IllegalArgumentException("invalid active session")
        ActiveSession(
            id = (session["id"] as? JsonPrimitive)?.contentOrNull?.takeIf(String::isNotBlank)
                ?: throw IllegalArgumentException("active session has no runtime id"),
            storedId = (session["session_key"] as? JsonPrimitive)?.contentOrNull?.takeIf(String::isNotBlank)
                ?: throw IllegalArgumentException("active session has no stored id"),
            status = when ((session["status"] as? JsonPrimitive)?.contentOrNull) {
                "idle" -> ActiveSessionStatus.IDLE
                "waiting" -> ActiveSessionStatus.WAITING
                "starting" -> ActiveSessionStatus.STARTING
                "working" -> ActiveSessionStatus.WORKING
                else -> throw IllegalArgumentException("invalid active session status")
            }
        )
    })
}

/** Sniffs the image type from the leading bytes of the base64 data; null if undecodable or unknown. */
fun imageExtensionOf(dataBase64: String): String? {
    val head = runCatching {
        val sample = dataBase64.take(32)
        // Only the first 32 characters are decoded, trimmed to a multiple of 4 so the decoder
        // never sees a partial quantum; 32 characters yield 24 bytes, enough for every signature
        // below.
        Base64.getMimeDecoder().decode(sample.take(sample.length / 4 * 4))
    }.getOrNull() ?: return null

    // Compares a prefix of the decoded head; false when the head is shorter than the pattern.
    fun starts(vararg pattern: Int): Boolean =
        head.size >= pattern.size && pattern.indices.all { head[it] == pattern[it].toByte() }

    return when {
        starts(0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A) -> "png"
        starts(0xFF, 0xD8, 0xFF) -> "jpg"
        starts(0x47, 0x49, 0x46, 0x38) -> "gif"
        // WebP needs "RIFF" at bytes 0–3 and "WEBP" at bytes 8–11; the size check keeps the
        // indexed reads in bounds.
        head.size >= 12 && starts(0x52, 0x49, 0x46, 0x46) &&
            head[8] == 0x57.toByte() && head[9] == 0x45.toByte() &&
            head[10] == 0x42.toByte() && head[11] == 0x50.toByte() -> "webp"
        starts(0x42, 0x4D) -> "bmp"
        starts(0x49, 0x49, 0x2A, 0x00) || starts(0x4D, 0x4D, 0x00, 0x2A) -> "tiff"
        else -> null
    }
}

/** Chat operations over the gateway WebSocket. */
class ChatRepository(
    private val client: HermesGatewayClient,
)
