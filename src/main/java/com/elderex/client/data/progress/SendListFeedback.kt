package com.elderex.client.data.progress

import com.elderex.client.data.repository.PendingSendConversation
import com.elderex.client.domain.Session

/** Client-side list feedback for a sent conversation, kept until the listed row shows the send. */
data class SendListFeedback(
    val id: String,
    val owner: PendingSendConversation,
    val previewTitle: String,
    val startedAt: Long,
    val accepted: Boolean = false,
    val newRow: Boolean = owner.localCreation,
    val baselineCount: Int? = null,
    val synchronized: Boolean = false,
    /** Stable per-row identity; defaults to the feedback id. */
    val rowKey: String = id,
) {
    /**
     * A row matches only when session id, device id and profile all agree; a null profile on
     * either side counts as "default".
     */
    fun matches(row: Session): Boolean {
        val profile = row.profile ?: "default"
        val ownerProfile = owner.profile ?: "default"
        return row.id == owner.sessionId && row.deviceId == owner.deviceId && profile == ownerProfile
    }

    /** True once an accepted send is reflected by the row: newer activity or more messages than the baseline. */
    fun caughtUp(row: Session): Boolean {
        if (!accepted || !matches(row)) return false
        // A synchronized entry or a locally created row counts as caught up as soon as the send is
        // accepted.
        if (synchronized || newRow) return true
        // A missing activity time counts as 0. For example, with baseline 4, a row showing 5
        // messages is caught up.
        return (row.lastActive ?: 0L) >= startedAt ||
            (baselineCount != null && row.messageCount > baselineCount)
    }
}
