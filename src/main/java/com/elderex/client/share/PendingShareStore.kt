package com.elderex.client.share

import com.elderex.client.ui.chat.FirstTurn
import javax.inject.Inject
import javax.inject.Singleton

// In-memory store for a pending share and first turns; nothing is persisted.
@Singleton
class PendingShareStore @Inject constructor() {
    /**
     * Holds one share only; a later put replaces it whatever its session.
     */
    private var pending: Pair<String, PendingShare>? = null

    // First turns keyed by account, device, role and session, so a turn stored for
    // one key is never handed out for another.
    private data class TurnKey(
        val account: String?,
        val device: String?,
        val role: String,
        val session: String,
    )

    private val firstTurns = mutableMapOf<TurnKey, FirstTurn>()

    @Synchronized
    fun putTurn(account: String?, device: String?, role: String, session: String, turn: FirstTurn) {
        /**
         * A second put for the same key replaces the earlier turn.
         */
        firstTurns[TurnKey(account, device, role, session)] = turn
    }

    // Remove-on-read; a null role yields null.
    @Synchronized
    fun takeTurn(account: String?, device: String?, role: String?, session: String): FirstTurn? =
        role?.let { firstTurns.remove(TurnKey(account, device, it, session)) }

    @Synchronized
    fun put(sessionId: String, share: PendingShare) {
        pending = sessionId to share
    }

    // Returns and clears the payload only if it targets the same session.
    @Synchronized
    fun take(sessionId: String): PendingShare? {
        val p = pending ?: return null
        // On a mismatch the payload stays stored for its own session.
        if (p.first != sessionId) return null
        pending = null
        return p.second
    }
}
