package com.elderex.client.ui.chat

import com.elderex.client.data.repository.BackgroundProcess
import com.elderex.client.data.repository.SubagentStatus
import com.elderex.client.domain.ChatFile
import com.elderex.client.domain.ChatImage
import com.elderex.client.domain.ChatMessage
import com.elderex.client.domain.DeliveryState
import com.elderex.client.domain.Role

/**
 * Immutable screen state; each change yields a copy.
 */
data class ChatUiState(
    val messages: List<ChatMessage> = emptyList(),
    val backgroundProcesses: List<BackgroundProcess> = emptyList(),
    val subagents: List<SubagentStatus> = emptyList(),
    val pendingApproval: ApprovalRequest? = null,
    val queuedApprovals: List<ApprovalRequest> = emptyList(),
    val pendingClarify: ClarifyRequest? = null,
    val isGenerating: Boolean = false,
    /** True from the send tap until the turn is handed to the gateway or fails; blocks a second send. */
    val isSending: Boolean = false,
    val runStartedAt: Long? = null,
    val pendingAttachments: List<PendingAttachment> = emptyList(),
    val historyLoading: Boolean = false,
    val historyLoaded: Boolean = false,
    val historyError: String? = null,
) {
    companion object {
        /**
         * Starts with historyLoading true, unlike the constructor defaults, so the first frame
         * already shows history as loading before any fetch is started.
         */
        fun empty() = ChatUiState(historyLoading = true)
    }
}

/**
 * Shows the user's turn at the end of the transcript. A retry reuses the message id, so an
 * earlier bubble of the same id is replaced instead of doubled.
 */
fun ChatUiState.withUserMessage(
    text: String,
    images: List<ChatImage> = emptyList(),
    files: List<ChatFile> = emptyList(),
    messageId: String,
): ChatUiState = copy(
    messages = messages.filterNot { it.id == messageId && it.role == Role.USER } +
        ChatMessage(messageId, Role.USER, text, images, files, timestamp = System.currentTimeMillis()),
)

/** Marks the outcome of one user turn; other turns, and assistant turns of the same id, stay. */
fun ChatUiState.withDelivery(messageId: String, delivery: DeliveryState): ChatUiState = copy(
    messages = messages.map { if (it.id == messageId && it.role == Role.USER) it.copy(delivery = delivery) else it },
)

/**
 * Brings back a journaled turn that never got a receipt. If the transcript already holds the
 * turn it keeps its place and only takes the delivery state; otherwise it is appended.
 */
fun ChatUiState.withRestoredUserMessage(text: String, messageId: String, delivery: DeliveryState): ChatUiState =
    if (messages.any { it.id == messageId && it.role == Role.USER }) withDelivery(messageId, delivery)
    else copy(messages = messages + ChatMessage(messageId, Role.USER, text, delivery = delivery))
