@file:JvmName("SendListFeedbackKt")

package com.elderex.client.data.progress

import com.elderex.client.domain.Session
import kotlin.math.max

/**
 * Overlays send feedback onto a list of sessions: matching rows get the later activity time,
 * and rows that are still missing are added.
 */
fun mergeSendListFeedback(
    rows: List<Session>,
    feedback: List<SendListFeedback>,
): List<Session> {
    val merged = rows.toMutableList()
    val owners = LinkedHashSet<Triple<String?, String, String?>>()
    // Newest first, so the owners set keeps the latest entry per owner and skips older ones.
    feedback.sortedWith(StartedAtDescending()).forEach { item ->
        val owner = item.owner
        val ownerKey = Triple(owner.sessionId, owner.profile ?: "default", owner.deviceId)
        if (!owners.add(ownerKey)) return@forEach // only the newest feedback per owner identity
        // Reuse the row key of the feedback entry that created this row, if any.
        val stableRowKey = feedback.firstOrNull {
            it.newRow &&
                it.owner.sessionId == owner.sessionId &&
                it.owner.deviceId == owner.deviceId &&
                (it.owner.profile ?: "default") == (owner.profile ?: "default")
        }?.rowKey
        val index = merged.indexOfFirst { item.matches(it) }
        val existing = merged.getOrNull(index)
        if (existing != null && item.caughtUp(existing)) {
            // The row has caught up: keep the later activity time and the stable row key.
            merged[index] = existing.copy(
                lastActive = max(item.startedAt, existing.lastActive ?: 0L),
                localListKey = stableRowKey ?: existing.localListKey,
            )
            return@forEach
        }
        // A synchronized entry that has not caught up leaves the list unchanged.
        if (item.synchronized) return@forEach
        val base = existing ?: Session(
            owner.sessionId,
            item.previewTitle,
            null,
            null,
            0,
            owner.profile ?: "default",
            cwd = owner.cwd,
            deviceId = owner.deviceId,
            pendingLocalCreation = owner.localCreation,
        )
        // Taking the max means the activity time never moves backwards.
        val promoted = base.copy(
            lastActive = max(item.startedAt, existing?.lastActive ?: 0L),
            // Not yet accepted sends stay marked as pending.
            localSendInProgress = !item.accepted,
            localListKey = stableRowKey ?: if (existing == null) item.rowKey else null,
        )
        // An index of -1 means no row matched, so the new row is appended at the end.
        if (index == -1) merged.add(promoted) else merged[index] = promoted
    }
    return merged
}
