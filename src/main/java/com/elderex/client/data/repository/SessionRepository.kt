package com.elderex.client.data.repository

import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.ConversationDeviceStore
import com.elderex.client.data.network.HermesGatewayClient
import com.elderex.client.data.network.HermesRestApi
import com.elderex.client.domain.Session
import kotlinx.coroutines.CoroutineScope

/** A session is user-facing iff it received at least one message and its
 * source is not in [SessionRepository.EXCLUDED_SOURCES]. */
internal fun Session.isInteractive(): Boolean =
    messageCount > 0 && (source == null || source !in SessionRepository.EXCLUDED_SOURCES)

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
    /** The sessions of all profiles, less those the gateway started on its own. */
    suspend fun listAllProfiles(): List<Session> =
        rest.allProfileSessions().sessions.map { it.toSession() }.filter { it.isInteractive() }

    companion object {
        /** Sources of sessions the gateway starts on its own, which the session lists leave out. */
        val EXCLUDED_SOURCES = setOf("cron")
    }
}
