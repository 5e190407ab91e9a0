package com.elderex.client.data.progress

import com.elderex.client.domain.Role
import com.elderex.client.ui.chat.organizedForDisplay
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.repository.ChatMediaRepository
import com.elderex.client.data.repository.ChatRepository
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.SessionPhaseStore
import com.elderex.client.data.repository.SessionReadStore
import com.elderex.client.data.repository.SessionRepository
import kotlinx.coroutines.CoroutineScope

/** Gateway event used only to refresh session metadata; it is deliberately not a run terminal. */
const val SESSIONS_CHANGED_EVENT = "sessions.changed"

internal val SessionRunPhase.isTerminalVerdict: Boolean
    get() = this == SessionRunPhase.COMPLETED_UNREAD || this == SessionRunPhase.INTERRUPTED || this == SessionRunPhase.FAILED

internal val SessionRunPhase.isActive: Boolean
    get() = this in setOf(
        SessionRunPhase.SUBMITTING, SessionRunPhase.THINKING,
        SessionRunPhase.STREAMING, SessionRunPhase.USING_TOOL, SessionRunPhase.WAITING_APPROVAL,
        SessionRunPhase.WAITING_CLARIFICATION, SessionRunPhase.WAITING_ATTENTION, SessionRunPhase.RECONNECTING
    )

/** Drops transient run state (pending prompts, streaming flags) when the phase is no longer active. */
internal fun SessionRuntime.normalized(): SessionRuntime {
    // Every transient field below is kept only while active; any other phase clears prompts, run
    // start time and streaming flags.
    val active = phase.isActive
    // Assistant messages still marked streaming are closed and reorganized once the run is over,
    // so no bubble stays half-rendered.
    val transcript = if (active) chat.messages else chat.messages.map { message ->
        if (message.role == Role.ASSISTANT && message.isStreaming) message.copy(isStreaming = false).organizedForDisplay() else message
    }
    return copy(
        chat = chat.copy(
            messages = transcript,
            pendingApproval = if (active) chat.pendingApproval else null,
            queuedApprovals = if (active) chat.queuedApprovals else emptyList(),
            pendingClarify = if (active) chat.pendingClarify else null,
            isGenerating = active,
            runStartedAt = if (active) runStartedAt else null
        ),
        phaseBeforeReconnect = if (phase == SessionRunPhase.RECONNECTING) phaseBeforeReconnect else null
    )
}

/**
 * Open prompts win over the remembered phase; with no usable prior phase the run resumes as
 * THINKING.
 */
internal fun SessionRuntime.restoredPhaseAfterReconnect(): SessionRunPhase = when {
    chat.pendingApproval != null -> SessionRunPhase.WAITING_APPROVAL
    chat.pendingClarify != null -> SessionRunPhase.WAITING_CLARIFICATION
    // Prefer the last explicit work phase from before the reconnect.
    else -> phaseBeforeReconnect?.takeIf { it.isActive && it != SessionRunPhase.RECONNECTING }
        ?: SessionRunPhase.THINKING
}

/** Persisted read marks with unsent local intent overlaid. */
internal fun overlayPendingReadMarks(
    persisted: Set<String>,
    pending: Map<String, Boolean>
): Set<String> = if (pending.isEmpty()) persisted else persisted.toMutableSet().apply {
    // Pending intent overrides persisted state, e.g. persisted {a,b} with pending {b:false,
    // c:true} yields {a,c}.
    pending.forEach { (id, desired) -> if (desired) add(id) else remove(id) }
}

/** Pure reducer for a single withdrawn approval/clarification prompt. */
internal fun phaseAfterWithdrawal(current: SessionRunPhase, chat: com.elderex.client.ui.chat.ChatUiState): SessionRunPhase =
    when {
        chat.pendingApproval != null -> SessionRunPhase.WAITING_APPROVAL
        chat.pendingClarify != null -> SessionRunPhase.WAITING_CLARIFICATION
        // Once the last prompt is withdrawn, a waiting phase falls back to THINKING; other phases
        // stay unchanged.
        current == SessionRunPhase.WAITING_APPROVAL || current == SessionRunPhase.WAITING_CLARIFICATION ->
            SessionRunPhase.THINKING
        else -> current
    }

/** Live run state of every session, shared by chat, lists and notifications. */
class SessionRuntimeStore(
    private val chat: ChatRepository,
    private val scope: CoroutineScope,
    private val profiles: ProfileManager,
    private val readStore: SessionReadStore,
    private val phaseStore: SessionPhaseStore,
    private val sessions: SessionRepository,
    private val media: ChatMediaRepository,
    private val accountSessions: AccountSessionManager,
)
