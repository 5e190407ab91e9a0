package com.elderex.client.ui.chat

import com.elderex.client.data.diagnostics.DebugLog
import com.elderex.client.domain.Session
import java.util.concurrent.CancellationException

/**
 * Stages each picked conversation as a Markdown attachment. Sessions are
 * fetched one at a time. A failed fetch drops that one session, and the
 * number of failures is reported once at the end instead of silently
 * shrinking the attachment set.
 */
internal suspend fun ChatViewModel.stageSessionAttachments(picked: List<Session>) {
    // One timestamp is shared by every transcript, so all files from a single pick carry the same
    // generated time and base name suffix.
    val generatedAtMillis = System.currentTimeMillis()
    val docs = mutableListOf<Pair<String, ByteArray>>()
    var failures = 0
    for (session in picked) {
        val markdown = runCatching {
            val history = sessions.fullHistory(session.id, profile = session.profile, deviceId = session.deviceId)
            transcriptMarkdownForAttachment(
                title = session.title,
                messages = history,
                language = appLanguage,
                exportedAtMillis = generatedAtMillis,
                maxBytes = 6 * 1024 * 1024,
                model = session.model,
            )
        }.onFailure {
            // runCatching also catches cancellation; rethrowing it keeps a cancelled pick from
            // being counted as a failed session.
            if (it is CancellationException) throw it
            DebugLog.log("error", "attachSession(${session.id}) failed: ${it.message}")
        }.getOrNull()
        // A blank transcript is treated like a failed fetch, so it is counted and no empty file is
        // staged.
        if (markdown.isNullOrBlank()) {
            failures += 1
        } else {
            // Two sessions with the same title get the same name here; they are only made distinct
            // further down.
            val name = transcriptAttachmentName(session.title, generatedAtMillis)
            docs.add(name to markdown.toByteArray(Charsets.UTF_8))
        }
    }
    // Clear the in-flight indicator before staging.
    _attachingSessions.value = 0
    // Build unique names up front so repeated titles don't clobber
    // each other in the pending strip — see [uniqueAttachmentNames].
    val names = uniqueAttachmentNames(docs.map { it.first })
    // names is built from docs in the same order, so index i pairs each body with its own unique
    // name.
    docs.forEachIndexed { i, (_, bytes) ->
        stageAttachment(bytes, "text/markdown", names[i])
    }
    // Nothing is emitted when every session succeeds, including when the pick is empty.
    if (failures > 0) _sessionAttachFailures.emit(failures)
}
