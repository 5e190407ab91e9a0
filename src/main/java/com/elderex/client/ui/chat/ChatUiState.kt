package com.elderex.client.ui.chat

import com.elderex.client.data.repository.BackgroundProcess
import com.elderex.client.data.repository.SubagentStatus
import com.elderex.client.domain.ChatMessage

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
