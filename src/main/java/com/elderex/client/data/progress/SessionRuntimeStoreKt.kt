/*
 * Derives consistent session run state from a run phase. It classifies phases as active or
 * terminal, and normalizes a runtime so that inactive phases drop pending interactions and
 * streaming flags. It also picks the phase to resume after a reconnect or a withdrawal, and
 * overlays unsaved read marks onto the persisted read set. The phase checks feed normalized,
 * restoredPhaseAfterReconnect and phaseAfterWithdrawal, and no state is shared between calls.
 */
@file:JvmName("SessionRuntimeStoreKt")

package com.elderex.client.data.progress

import com.elderex.client.domain.ChatMessage
import com.elderex.client.domain.Role
import com.elderex.client.ui.chat.ChatUiState
import com.elderex.client.ui.chat.organizedForDisplay

const val SESSIONS_CHANGED_EVENT = "sessions.changed"
fun SessionRunPhase.isTerminalVerdict(): Boolean = this == SessionRunPhase.COMPLETED_UNREAD ||
    this == SessionRunPhase.INTERRUPTED || this == SessionRunPhase.FAILED
/**
 * Waiting and reconnecting phases count as active, so normalized keeps approvals and
 * clarifications while the run waits on the user or the connection.
 */
fun SessionRunPhase.isActive(): Boolean = this in setOf(
    SessionRunPhase.SUBMITTING,
    SessionRunPhase.THINKING,
    SessionRunPhase.STREAMING,
    SessionRunPhase.USING_TOOL,
    SessionRunPhase.WAITING_APPROVAL,
    SessionRunPhase.WAITING_CLARIFICATION,
    SessionRunPhase.WAITING_ATTENTION,
    SessionRunPhase.RECONNECTING,
)

fun SessionRuntime.normalized(): SessionRuntime {
    val keepsInteraction = phase.isActive()
    // An inactive runtime drops pending interactions and finishes any still-streaming assistant message.
    val messages: List<ChatMessage> = if (keepsInteraction) {
        chat.messages
    } else {
        chat.messages.map { message ->
            if (message.role == Role.ASSISTANT &&
                message.isStreaming
            ) {
                message.copy(isStreaming = false).organizedForDisplay()
            } else {
                message
            }
        }
    }
    return copy(
        chat = chat.copy(
            messages = messages,
            pendingApproval = if (keepsInteraction) chat.pendingApproval else null,
            queuedApprovals = if (keepsInteraction) chat.queuedApprovals else emptyList(),
            pendingClarify = if (keepsInteraction) chat.pendingClarify else null,
            isRunning = keepsInteraction,
            runStartedAt = if (keepsInteraction) runStartedAt else null,
        ),
        phaseBeforeReconnect = if (phase == SessionRunPhase.RECONNECTING) phaseBeforeReconnect else null,
    )
}

fun SessionRuntime.restoredPhaseAfterReconnect(): SessionRunPhase = when {
    // Visible interactions outrank the remembered phase. For example, a remembered STREAMING phase
    // with a pending approval resumes as WAITING_APPROVAL. With no interaction and a null or
    // inactive remembered phase, it falls back to THINKING.
    chat.pendingApproval != null -> SessionRunPhase.WAITING_APPROVAL
    chat.pendingClarify != null -> SessionRunPhase.WAITING_CLARIFICATION
    else -> phaseBeforeReconnect?.takeIf { it.isActive() && it != SessionRunPhase.RECONNECTING }
        ?: SessionRunPhase.THINKING
}

/** Applies pending read/unread marks on top of the persisted set. */
fun overlayPendingReadMarks(
    persisted: Set<String>,
    pending: Map<String, Boolean>,
): Set<String> {
    // An empty pending map returns the persisted set itself rather than a copy. Otherwise true
    // adds a key, false removes it, and keys absent from pending keep their persisted state.
    if (pending.isEmpty()) return persisted
    return persisted.toMutableSet().also { merged ->
        pending.forEach { (key, markedRead) ->
            if (markedRead) merged.add(key) else merged.remove(key)
        }
    }
}

/** Withdrawal leaves any still-visible approval/questionnaire interactive rather than stranded. */
fun phaseAfterWithdrawal(
    current: SessionRunPhase,
    chat: ChatUiState,
): SessionRunPhase = when {
    chat.pendingApproval != null -> SessionRunPhase.WAITING_APPROVAL
    chat.pendingClarify != null -> SessionRunPhase.WAITING_CLARIFICATION
    // With no approval or question left, a waiting phase would wait on nothing. For example,
    // WAITING_APPROVAL becomes THINKING, while other phases pass through unchanged.
    current in setOf(SessionRunPhase.WAITING_APPROVAL, SessionRunPhase.WAITING_CLARIFICATION) ->
        SessionRunPhase.THINKING
    else -> current
}
