/*
 * Builds the session list with local unsent messages folded in. Unsent records for the signed-in
 * account and selected device that match no loaded session become placeholder rows. Send feedback
 * owned by that same account and device is merged with the loaded sessions by
 * mergeSendListFeedback. Any merged session replaces a placeholder that has the same id, profile
 * and device.
 */
package com.elderex.client.ui.sessions

import com.elderex.client.data.auth.AccountSession
import com.elderex.client.data.progress.SendListFeedback
import com.elderex.client.data.progress.mergeSendListFeedback
import com.elderex.client.data.repository.UnsentRecord
import com.elderex.client.domain.Session

suspend fun SessionsUiState.sessionsWithPendingSends(
    pending: List<UnsentRecord>,
    account: AccountSession?,
    feedback: Map<String, SendListFeedback>,
): List<Session> {
    val pendingRows = pending.mapNotNull { record ->
        val conversation = record.conversation ?: return@mapNotNull null
        // A record is dropped when no account is signed in, or when it belongs to another account
        // or device.
        if (account == null || conversation.accountId != account.accountId ||
            conversation.deviceId != account.selectedDeviceId) {
            return@mapNotNull null
        }
        // A null profile counts as "default" on both sides, so a null profile and "default" match.
        val profile = conversation.profile ?: "default"
        // Records whose session is already in the loaded list need no placeholder.
        if (sessions.any {
                it.id == conversation.sessionId &&
                    (it.profile ?: "default") == profile &&
                    it.deviceId == conversation.deviceId
            }) {
            return@mapNotNull null
        }
        // Title: first line of the text, or the first attachment's name when that line is blank.
        val firstLine = record.text.lineSequence().firstOrNull() ?: ""
        // For example, text "\nhello" has a blank first line, so the first attachment's name is
        // used, or "" if there are no attachments.
        val label = if (firstLine.isBlank()) {
            record.attachmentMeta.firstOrNull()?.name ?: ""
        } else {
            firstLine
        }
        // Placeholders carry no message count, model or provider. The title is cut to 80
        // characters. The row is flagged unconfirmed only for locally created conversations whose
        // delivery is unconfirmed.
        Session(
            id = conversation.sessionId,
            title = label.take(80),
            model = null,
            provider = null,
            messageCount = 0,
            profile = profile,
            lastActive = record.updatedAt,
            cwd = conversation.cwd,
            deviceId = conversation.deviceId,
            pendingLocalCreation = conversation.localCreation,
            pendingCreationUnconfirmed = conversation.localCreation && record.deliveryUnconfirmed,
        )
    }.distinctBy { Triple(it.id, it.profile, it.deviceId) }
    val owned = feedback.values.filter {
        it.owner.accountId == account?.accountId &&
            it.owner.deviceId == account?.selectedDeviceId
    }
    val localPendingSessions = mergeSendListFeedback(sessions, owned)
    // This match compares profiles as stored, without the "default" rule used above. Merged
    // sessions are placed after the surviving placeholders.
    return pendingRows.filterNot { row ->
        localPendingSessions.any {
            it.id == row.id && it.profile == row.profile && it.deviceId == row.deviceId
        }
    } + localPendingSessions
}
