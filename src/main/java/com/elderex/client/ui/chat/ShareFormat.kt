package com.elderex.client.ui.chat

import android.util.Base64
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.elderex.client.share.PendingShare
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.sessions.BotOrigin

/**
 * How the conversation goes into another chat. Only the Markdown transcript is built here: the
 * long-image renderer that [deliverInto]'s image state serves is not part of this program.
 */
internal enum class ShareFormat { MARKDOWN }

/** The same cap as a chat attached as a transcript (ChatViewModelAttachSessions). */
private const val DELIVERED_TRANSCRIPT_MAX_BYTES = 6 * 1024 * 1024

/**
 * Delivers the open conversation into the chat [target] just created for it: its transcript waits
 * there as a shared attachment of the composer (the new chat takes it as it opens), and the chat
 * opens. [imageDeliveryTarget] and [transcriptImageExporting] belong to the image format and stay
 * untouched. A conversation with nothing to deliver still opens the new chat.
 */
@Suppress("UNUSED_PARAMETER")
internal suspend fun deliverInto(
    vm: ChatViewModel,
    language: AppLanguage,
    onOpenDelivered: (ChatLaunch) -> Unit,
    uiState: State<ChatUiState>,
    botOrigin: State<BotOrigin?>,
    sessionTitle: State<String?>,
    currentModel: State<String>,
    imageDeliveryTarget: MutableState<ChatLaunch?>,
    transcriptImageExporting: MutableState<Boolean>,
    target: ChatLaunch,
    format: ShareFormat,
) {
    val now = System.currentTimeMillis()
    val markdown = transcriptMarkdownForAttachment(
        sessionTitle.value, uiState.value.messages, language, now, DELIVERED_TRANSCRIPT_MAX_BYTES,
        currentModel.value.takeIf(String::isNotBlank), botOrigin.value,
    )
    if (markdown.isNotBlank()) {
        vm.pendingShareStore.put(
            target.sessionId,
            PendingShare(
                text = null,
                attachmentBase64 = Base64.encodeToString(markdown.toByteArray(), Base64.NO_WRAP),
                attachmentMime = "text/markdown",
                attachmentName = transcriptAttachmentName(sessionTitle.value, now),
                stagedAttachmentPath = null,
            ),
        )
    }
    onOpenDelivered(target)
}
