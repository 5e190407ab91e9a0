package com.elderex.client.data.repository

import com.elderex.client.data.auth.AccountRoutingContext
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.ConversationDeviceStore
import com.elderex.client.data.network.ArchiveBackendSnapshot
import com.elderex.client.data.network.GatewayRequestNotSentException
import com.elderex.client.data.network.HermesApiException
import com.elderex.client.data.network.HermesGatewayClient
import com.elderex.client.data.network.HermesRestApi
import com.elderex.client.data.network.MessageDto
import com.elderex.client.data.network.SessionArchiveMode
import com.elderex.client.data.network.SessionDto
import com.elderex.client.data.network.deleteSession
import com.elderex.client.domain.ChatMessage
import com.elderex.client.domain.Role
import com.elderex.client.domain.Session
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/** A session is user-facing iff it received at least one message and its
 * source is not in [SessionRepository.EXCLUDED_SOURCES]. */
internal fun Session.isInteractive(): Boolean =
    messageCount > 0 && (source == null || source !in SessionRepository.EXCLUDED_SOURCES)

/** One page of a session's stored turns, oldest first. */
@Serializable
private class HistoryPageDto(val messages: List<MessageDto> = emptyList())

/**
 * A stored turn as the chat shows it. Tool results have no bubble of their own (their calls
 * stay on the assistant turn), so they map to null. The message uid is the stable id; the row
 * id is the server id the send path matches receipts against.
 */
internal fun MessageDto.toChatMessage(index: Int): ChatMessage? {
    val role = when (role) {
        "user" -> Role.USER
        "assistant" -> Role.ASSISTANT
        "system" -> Role.SYSTEM
        else -> return null
    }
    return ChatMessage(
        id = messageUid ?: id?.let { "srv-$it" } ?: "hist-$index",
        role = role,
        text = displayContent ?: content.orEmpty(),
        timestamp = timestamp?.let { (it * 1000).toLong() }
            ?: createdAt?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() },
        serverId = id?.toString() ?: messageUid,
        displayKind = displayKind,
        reasoning = reasoning ?: reasoningContent.orEmpty(),
        toolCalls = (toolCalls as? JsonArray)?.toList().orEmpty(),
        images = deliveredImages(attachments),
        files = deliveredFiles(attachments),
        attachments = (attachments as? JsonArray)?.toList().orEmpty(),
    )
}

/** Sessions of the gateway, listed over REST and followed over the WebSocket. */
class SessionRepository(
    private val rest: HermesRestApi,
    private val client: HermesGatewayClient,
    private val scope: CoroutineScope,
    private val accountSessions: AccountSessionManager,
    private val conversationDevices: ConversationDeviceStore,
    private val transcripts: TranscriptStore,
    private val files: ChatFileRepository,
) {
    /** The last committed window per session, so an unchanged window is not written again. */
    private val windows = WindowCache()

    /** The sessions of all profiles, less those the gateway started on its own. */
    suspend fun listAllProfiles(): List<Session> =
        rest.allProfileSessions().sessions.map { it.toSession() }.filter { it.isInteractive() }

    /**
     * The session's turns as the gateway windows them by default (its latest). The window is
     * committed to the [TranscriptStore] when it changed since the last fetch.
     */
    suspend fun history(sessionId: String, profile: String?, deviceSessionId: String?): List<ChatMessage> {
        val payload = rest.getRaw(historyPath(sessionId, profile, offset = null), deviceSessionId)
        val messages = decodeHistory(payload)
        val key = listOf(deviceSessionId.orEmpty(), profile.orEmpty(), sessionId).joinToString("\u0000")
        val previous = synchronized(windows) { windows.put(key, TranscriptWindow(payload, messages)) }
        if (previous?.payload != payload) writeCommittedWindow(transcripts, key, payload)
        return messages
    }

    /** Every stored turn, oldest first, read [HISTORY_WINDOW] at a time until a short page ends it. */
    suspend fun fullHistory(sessionId: String, profile: String?, deviceId: String?): List<ChatMessage> {
        val all = mutableListOf<ChatMessage>()
        var offset = 0
        while (true) {
            val payload = rest.getRaw(historyPath(sessionId, profile, offset), deviceId)
            val page = rest.json.decodeFromString(HistoryPageDto.serializer(), payload).messages
            all += page.mapIndexedNotNull { index, dto -> dto.toChatMessage(offset + index) }
            offset += page.size
            if (page.size < HISTORY_WINDOW) return all
        }
    }

    /**
     * Stored turns older than the latest [shown] ones, one [HISTORY_WINDOW] page back; every stored
     * turn when [shown] is null.
     */
    suspend fun olderHistory(sessionId: String, profile: String?, deviceId: String?, shown: Int?): OlderHistoryPage {
        if (shown == null) return OlderHistoryPage(fullHistory(sessionId, profile, deviceId))
        val total = sessionMeta(sessionId, profile, deviceId)?.messageCount ?: return OlderHistoryPage(emptyList())
        val end = (total - shown).coerceAtLeast(0)
        val first = (end - HISTORY_WINDOW).coerceAtLeast(0)
        val page = decodeHistory(rest.getRaw(historyPath(sessionId, profile, first), deviceId), first)
        return OlderHistoryPage(page.take(end - first))
    }

    /** The list row of one session, for its title and flags; null when the gateway no longer has it. */
    suspend fun sessionMeta(sessionId: String, profile: String?, deviceId: String?): Session? {
        val raw = try {
            rest.getRaw("/api/sessions/${rest.encode(sessionId)}${rest.profileParam(profile, first = true)}", deviceId)
        } catch (missing: HermesApiException) {
            if (missing.code == 404) return null
            throw missing
        }
        val element = rest.json.parseToJsonElement(raw)
        val session = (element as? JsonObject)?.get("session") ?: element
        return rest.json.decodeFromJsonElement(SessionDto.serializer(), session).toSession()
    }

    /** Refuses to send when the account route changed since the caller read [context]. */
    fun archiveRequireRoute(context: AccountRoutingContext, deviceId: String) {
        if (accountSessions.transportRoutingContext() != context || context.deviceId != deviceId) {
            throw GatewayRequestNotSentException("account route changed before archiving")
        }
    }

    /**
     * Archives or restores a session: over the WebSocket RPC, over REST where the gateway lacks
     * the method, and read back when the outcome is unknown ([archiveWithBackend]).
     */
    suspend fun setArchived(sessionId: String, archived: Boolean, profile: String?, deviceId: String) {
        val context = accountSessions.transportRoutingContext()
            ?: throw GatewayRequestNotSentException("no account route for archiving")
        val backend = ArchiveBackendSnapshot(client.generation, SessionArchiveMode.RPC)
        archiveWithBackend(
            mode = backend.mode,
            sessionId = sessionId,
            archived = archived,
            attemptRpc = { ArchiveSessionRequest(client, backend, this, context, deviceId, sessionId, archived, profile)() },
            attemptRest = { patchArchived(sessionId, archived, profile, deviceId) },
            readArchived = { sessionMeta(sessionId, profile, deviceId)?.archived ?: throw IllegalStateException("session is gone") },
        )
    }

    /** Deletes a session; a failure carries the [sessionMutationFailure] error. */
    suspend fun delete(sessionId: String, profile: String, deviceId: String) {
        try {
            withContext(Dispatchers.IO) { rest.deleteSession(sessionId, profile, deviceId) }
        } catch (error: HermesApiException) {
            throw SessionArchiveFailure(sessionMutationFailure(error))
        }
    }

    private suspend fun patchArchived(sessionId: String, archived: Boolean, profile: String?, deviceId: String) {
        val body = buildJsonObject { put("archived", JsonPrimitive(archived)) }.toString().toRequestBody("application/json".toMediaType())
        val request = rest.builder("/api/sessions/${rest.encode(sessionId)}${rest.profileParam(profile, first = true)}", deviceId)
            .patch(body).build()
        withContext(Dispatchers.IO) {
            rest.restCall(request).execute().use { if (!it.isSuccessful) throw rest.artifactResponseError(it) }
        }
    }

    private fun historyPath(sessionId: String, profile: String?, offset: Int?) =
        "/api/sessions/${rest.encode(sessionId)}/messages" +
            (offset?.let { "?limit=$HISTORY_WINDOW&offset=$it${rest.profileParam(profile)}" } ?: rest.profileParam(profile, first = true))

    private fun decodeHistory(payload: String, first: Int = 0): List<ChatMessage> =
        rest.json.decodeFromString(HistoryPageDto.serializer(), payload).messages
            .mapIndexedNotNull { index, dto -> dto.toChatMessage(first + index) }

    companion object {
        /** Sources of sessions the gateway starts on its own, which the session lists leave out. */
        val EXCLUDED_SOURCES = setOf("cron")

        /** Turns per history page. */
        const val HISTORY_WINDOW = 200
    }
}
