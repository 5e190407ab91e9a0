package com.elderex.client.data.repository

import com.elderex.client.data.progress.ShadeAnswer
import java.util.Base64
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import com.elderex.client.data.network.ConnectionState
import com.elderex.client.data.network.HermesGatewayClient
import com.elderex.client.data.network.ServerEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject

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
            runtimeId = (session["id"] as? JsonPrimitive)?.contentOrNull?.takeIf(String::isNotBlank)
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

/** Chat operations over the gateway WebSocket; method names are listed on [HermesGatewayClient]. */
class ChatRepository(
    private val client: HermesGatewayClient,
) {
    val connectionState: StateFlow<ConnectionState> get() = client.connectionState

    /** Notifications of every session; each screen filters by session id. */
    val events: Flow<ServerEvent> get() = client.events

    /** Changes with every new socket: a session handle read under another generation is stale. */
    val connectionGeneration: Int get() = client.generation

    fun connect() = client.connect()

    fun reconnect() = client.reconnect()

    fun disconnect() = client.disconnect()

    /** Starts a live session of [profile]; the gateway answers with its id and working directory. */
    suspend fun createSession(profile: String): CreatedSession {
        val result = client.call("session.create", buildJsonObject { put("profile", JsonPrimitive(profile)) })
        val obj = result as? JsonObject ?: throw IllegalStateException("session.create returned no object")
        val id = obj.string("session_id") ?: obj.string("id")
            ?: throw IllegalStateException("session.create returned no session id")
        return CreatedSession(id, obj.string("cwd")?.takeIf(String::isNotBlank))
    }

    /** Sends a prompt to the live session [handle]; the text goes as typed. */
    suspend fun submit(handle: String, text: String) {
        client.call("session.submit", sessionParams(handle) { put("text", JsonPrimitive(text)) })
    }

    /**
     * Answers the approval or clarification [answer] names in the live session [handle]. The
     * server-request flag goes back as given: the gateway routes the answer by it.
     */
    suspend fun respond(handle: String, answer: ShadeAnswer) {
        client.call("request.respond", sessionParams(handle) {
            put("kind", JsonPrimitive(if (answer.approval) "approval" else "clarify"))
            answer.requestId?.let { put("request_id", JsonPrimitive(it)) }
            put("server_request", JsonPrimitive(answer.serverRequest))
            answer.questionId?.let { put("question_id", JsonPrimitive(it)) }
            put("answer", JsonPrimitive(answer.answer))
        })
    }

    /** Runs a slash command in [handle]; returns its output, null when it printed nothing. */
    suspend fun slashExec(handle: String, text: String): String? {
        val result = client.call("slash.exec", sessionParams(handle) { put("command", JsonPrimitive(text)) })
        return (result as? JsonObject)?.string("output") ?: (result as? JsonPrimitive)?.contentOrNull
    }

    suspend fun reasoningSet(handle: String, preset: String) {
        client.call("reasoning.set", sessionParams(handle) { put("effort", JsonPrimitive(preset)) })
    }

    /** The reasoning effort [handle] runs with; null when the gateway names none. */
    suspend fun reasoningGet(handle: String): String? =
        (client.call("reasoning.get", sessionParams(handle) {}) as? JsonObject)?.string("effort")?.takeIf(String::isNotBlank)

    /** Stops the run of [handle]; the gateway ends it with the usual events. */
    suspend fun interrupt(handle: String) {
        client.call("session.interrupt", sessionParams(handle) {})
    }

    /**
     * Switches the model of the live session only (`--session`). An unconfirmed switch that the
     * gateway wants confirmed comes back as [ModelSwitchResult.ConfirmationRequired].
     */
    suspend fun switchSessionModel(handle: String, provider: String, model: String, confirmed: Boolean): ModelSwitchResult {
        val result = client.call("config.set", sessionParams(handle) {
            put("key", JsonPrimitive("model"))
            put("value", JsonPrimitive(modelSwitchValue(provider, model)))
            put("confirmed", JsonPrimitive(confirmed))
        }) as? JsonObject ?: throw IllegalStateException("config.set returned no object")
        return when (result.string("status")) {
            "deferred" -> ModelSwitchResult.Deferred
            "confirmation_required" -> ModelSwitchResult.ConfirmationRequired
            else -> ModelSwitchResult.Applied(
                model = result.string("value") ?: model,
                warning = result.string("warning")?.takeIf(String::isNotBlank),
            )
        }
    }

    /** Slash commands the gateway knows, as (name, description). */
    suspend fun commandsCatalog(): List<Pair<String, String>> {
        val commands = (client.call("commands.catalog") as? JsonObject)?.get("commands") as? JsonArray
            ?: return emptyList()
        return commands.mapNotNull { entry ->
            val obj = entry as? JsonObject ?: return@mapNotNull null
            val name = obj.string("name")?.takeIf(String::isNotBlank) ?: return@mapNotNull null
            name to (obj.string("description") ?: "")
        }
    }

    /** Paths completing the `@` [word] in the working directory of [sessionId]. */
    suspend fun completePath(sessionId: String, word: String): List<String> {
        val items = (client.call("path.complete", sessionParams(sessionId) { put("word", JsonPrimitive(word)) })
            as? JsonObject)?.get("items") as? JsonArray ?: return emptyList()
        return items.mapNotNull { (it as? JsonPrimitive)?.contentOrNull ?: (it as? JsonObject)?.string("text") }
    }

    /** Sessions the gateway is running right now (survives a reconnect, unlike local state). */
    suspend fun activeSessions(): ActiveSessionsSnapshot = parseActiveSessions(client.call("session.active_list"))

    private fun sessionParams(handle: String, more: JsonObjectBuilder.() -> Unit) = buildJsonObject {
        put("session_id", JsonPrimitive(handle))
        more()
    }

    private fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
}
