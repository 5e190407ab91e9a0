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
import com.elderex.client.data.repository.SessionPhaseRecord
import com.elderex.client.data.repository.ActiveSessionStatus
import com.elderex.client.domain.ChatFile
import com.elderex.client.domain.ChatImage
import com.elderex.client.domain.ChatMessage
import com.elderex.client.domain.DeliveryState
import com.elderex.client.ui.chat.ChatUiState
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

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
        runStartedAt = if (active) runStartedAt else null,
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
) {
    internal val _runtimes = MutableStateFlow<Map<SessionRuntimeKey, SessionRuntime>>(emptyMap())

    /** Every session's runtime; chat screens, the session list and notifications read the same map. */
    val runtimes: StateFlow<Map<SessionRuntimeKey, SessionRuntime>> = _runtimes.asStateFlow()

    /** Hydrates images of reconciled history; the history reconciliation reads it through the store. */
    internal val mediaRepository: ChatMediaRepository? get() = media

    /** One reconciliation per session; a finished job removes itself only while it is still the registered one. */
    internal val historyReconcileJobs: MutableMap<SessionRuntimeKey, Job> = ConcurrentHashMap()

    /**
     * Acknowledged sends of this process, so a journal record whose cleanup has not landed yet is
     * not restored as unsent. Oldest receipts go first past [MAX_DELIVERY_RECEIPTS].
     */
    private val deliveryReceipts = LinkedHashSet<String>()

    private val sendJobs = ConcurrentHashMap<SessionRuntimeKey, Job>()

    private val _sendListFeedback = MutableStateFlow<Map<String, SendListFeedback>>(emptyMap())

    /** List feedback of this process's sends, by message id; the session list merges it into its rows. */
    val sendListFeedback: StateFlow<Map<String, SendListFeedback>> = _sendListFeedback.asStateFlow()

    private val _visibleSessions = MutableStateFlow<Set<SessionRuntimeKey>>(emptySet())

    /** Sessions whose chat is on screen; their events need no notification. */
    val visibleSessions: StateFlow<Collection<SessionRuntimeKey>> = _visibleSessions.asStateFlow()

    init {
        scope.launch { seedAndPersist() }
        scope.launch { watchdog() }
    }

    /**
     * What a reconciled history must show before it replaces the transcript: the user turns
     * (id to text) whose delivery was unknown when the reconcile was requested.
     */
    data class HistoryExpectation(val userTurns: Map<String, String>)

    /** A blank device id means the direct gateway, the same as none. */
    fun key(sessionId: String, profile: String?, deviceId: String?): SessionRuntimeKey =
        SessionRuntimeKey(profile, sessionId, deviceId?.takeIf { it.isNotBlank() })

    fun updateChat(key: SessionRuntimeKey, transform: (ChatUiState) -> ChatUiState) =
        update(key) { it.copy(chat = transform(it.chat)) }

    /** Shows the user's turn at once and marks the run as submitting until the gateway answers. */
    fun beginPrompt(key: SessionRuntimeKey, text: String, images: List<ChatImage>, files: List<ChatFile>, messageId: String) {
        val now = System.currentTimeMillis()
        update(key) { runtime ->
            // A retry of the same message replaces its earlier bubble instead of adding a second one.
            val messages = runtime.chat.messages.filterNot { it.id == messageId } +
                ChatMessage(messageId, Role.USER, text, images, files, timestamp = now)
            runtime.copy(
                chat = runtime.chat.copy(messages = messages),
                phase = SessionRunPhase.SUBMITTING,
                startedLocally = true,
                runStartedAt = now,
                lastEventAt = now,
                occurredAt = now,
            )
        }
    }

    /**
     * Ends a local submit. Only a phase this client set (SUBMITTING, or a reconnect begun while
     * submitting) falls back to IDLE; a phase that gateway events already moved on is kept.
     */
    fun finishLocal(key: SessionRuntimeKey) = update(key) { runtime ->
        val submitting = runtime.phase == SessionRunPhase.SUBMITTING ||
            (runtime.phase == SessionRunPhase.RECONNECTING && runtime.phaseBeforeReconnect == SessionRunPhase.SUBMITTING)
        runtime.copy(
            phase = if (submitting) SessionRunPhase.IDLE else runtime.phase,
            startedLocally = false,
            occurredAt = if (submitting) System.currentTimeMillis() else runtime.occurredAt,
        )
    }

    fun updateUserDelivery(key: SessionRuntimeKey, messageId: String, delivery: DeliveryState) =
        updateUserMessage(key, messageId) { it.copy(delivery = delivery) }

    fun updateUserImages(key: SessionRuntimeKey, messageId: String, transform: (List<ChatImage>) -> List<ChatImage>) =
        updateUserMessage(key, messageId) { it.copy(images = transform(it.images)) }

    fun removeMessage(key: SessionRuntimeKey, messageId: String) =
        updateChat(key) { chat -> chat.copy(messages = chat.messages.filterNot { it.id == messageId }) }

    /**
     * Replaces the transcript with history the user asked for. While a run is active the stored
     * history lags the live turn, so it is refused as BUSY. Local turns the server has not
     * confirmed are kept after it, so they can still be resent.
     */
    fun acceptManualHistory(key: SessionRuntimeKey, history: List<ChatMessage>): ManualHistoryResult {
        var result = ManualHistoryResult.UNCHANGED
        _runtimes.update { map ->
            val runtime = map[key] ?: SessionRuntime(key)
            if (runtime.phase.isActive) {
                result = ManualHistoryResult.BUSY
                return@update map
            }
            val stored = history.flatMapTo(HashSet()) { listOfNotNull(it.id, it.serverId) }
            val unconfirmed = runtime.chat.messages.filter {
                it.role == Role.USER && it.delivery != DeliveryState.SENT && it.id !in stored
            }
            val chat = runtime.chat.copy(
                messages = history + unconfirmed,
                historyLoading = false,
                historyLoaded = true,
                historyError = null,
            )
            result = if (chat == runtime.chat) ManualHistoryResult.UNCHANGED else ManualHistoryResult.CHANGED
            map + (key to runtime.copy(chat = chat).normalized())
        }
        return result
    }

    /**
     * Checks the stored history after a send whose outcome is unknown (cancelled or timed out
     * after it went out). A newer request for the same session replaces a pending one.
     */
    fun requestReuseReconcile(key: SessionRuntimeKey) {
        val turns = _runtimes.value[key]?.chat?.messages.orEmpty()
            .filter { it.role == Role.USER && it.delivery == DeliveryState.UNCONFIRMED }
            .associate { it.id to it.text }
        val holder = Ref.ObjectRef<Job>()
        val job = scope.launch(start = CoroutineStart.LAZY) {
            runHistoryReconciliation(sessions, key, this@SessionRuntimeStore, HistoryExpectation(turns), holder)
        }
        holder.element = job
        historyReconcileJobs.put(key, job)?.cancel()
        job.start()
    }

    /**
     * Takes a reconciled history unless a run is active (the live turn is ahead of the store) or
     * an expected user turn is missing from it, in which case the next attempt tries again. An
     * expected turn found in the history is delivered; local turns it lacks stay after it.
     */
    fun acceptReconciledHistory(key: SessionRuntimeKey, messages: List<ChatMessage>, expectation: HistoryExpectation): Boolean {
        var accepted = false
        _runtimes.update { map ->
            val runtime = map[key] ?: return@update map
            val stored = messages.filter { it.role == Role.USER }
            val found = expectation.userTurns.all { (id, text) ->
                stored.any { it.id == id || it.serverId == id || it.text.trim() == text.trim() }
            }
            if (runtime.phase.isActive || !found) return@update map
            val ids = messages.flatMapTo(HashSet()) { listOfNotNull(it.id, it.serverId) }
            val unconfirmed = runtime.chat.messages.filter {
                it.role == Role.USER && it.delivery != DeliveryState.SENT && it.id !in ids && it.id !in expectation.userTurns
            }
            accepted = true
            map + (key to runtime.copy(chat = runtime.chat.copy(messages = messages + unconfirmed, historyLoaded = true)).normalized())
        }
        return accepted
    }

    /** Puts hydrated images on the messages that are still in the transcript. */
    fun acceptHydratedImages(key: SessionRuntimeKey, messages: List<ChatMessage>) {
        val images = messages.associate { it.id to it.images }
        updateChat(key) { chat -> chat.copy(messages = chat.messages.map { m -> images[m.id]?.let { m.copy(images = it) } ?: m }) }
    }

    /**
     * Asks the gateway whether [key]'s session still runs. A run it no longer lists ended while
     * no event reached this client: it settles as COMPLETED_UNREAD (IDLE if nothing ran) and its
     * history is reconciled. A listed run leaves RECONNECTING for its restored phase. Sessions of
     * another device than the connected one are not probed; neither, unless [force], are
     * sessions with no work. [recovery] (the watchdog) also counts a listed run's answer as its
     * latest sign of life, so it is not probed again at once.
     */
    suspend fun probe(key: SessionRuntimeKey, recovery: Boolean, force: Boolean = false) {
        val runtime = _runtimes.value[key] ?: SessionRuntime(key)
        if (!force && !runtime.hasActiveWork && runtime.phase != SessionRunPhase.RECONNECTING) return
        if (key.deviceId != null && key.deviceId != accountSessions.session.value?.selectedDeviceId) return
        val active = chat.activeSessions().sessions.firstOrNull { it.storedId == key.sessionId }
        val now = System.currentTimeMillis()
        if (active == null || active.status == ActiveSessionStatus.IDLE) {
            update(key) {
                if (!it.phase.isActive) it
                else it.copy(phase = if (it.startedLocally || it.runStartedAt != null) SessionRunPhase.COMPLETED_UNREAD else SessionRunPhase.IDLE,
                    lastTerminalAt = now, occurredAt = now)
            }
            if (runtime.phase.isActive) requestReuseReconcile(key)
        } else {
            update(key) {
                it.copy(
                    phase = if (it.phase == SessionRunPhase.RECONNECTING || !it.phase.isActive) it.restoredPhaseAfterReconnect() else it.phase,
                    lastEventAt = if (recovery) now else it.lastEventAt,
                )
            }
        }
    }

    /** The send in flight for [key]; callers wait for it before touching the same session. */
    fun activeSend(key: SessionRuntimeKey): Job? = sendJobs[key]?.takeIf { it.isActive }

    /** Registers the send [job] of [key] until it completes. */
    fun trackSend(key: SessionRuntimeKey, job: Job) {
        sendJobs[key] = job
        job.invokeOnCompletion { sendJobs.remove(key, job) }
    }

    /** Adds the list feedback of a send, replacing an earlier one for the same message. */
    fun putSendListFeedback(feedback: SendListFeedback) = _sendListFeedback.update { it + (feedback.id to feedback) }

    /** Rewrites the feedback of [messageId]; a null result removes it. Absent feedback stays absent. */
    fun updateSendListFeedback(messageId: String, transform: (SendListFeedback) -> SendListFeedback?) =
        _sendListFeedback.update { map ->
            val current = map[messageId] ?: return@update map
            transform(current)?.let { map + (messageId to it) } ?: (map - messageId)
        }

    fun setVisible(key: SessionRuntimeKey, visible: Boolean) =
        _visibleSessions.update { if (visible) it + key else it - key }

    fun recordDeliveryReceipt(token: String, messageId: String) = synchronized(deliveryReceipts) {
        deliveryReceipts += receipt(token, messageId)
        if (deliveryReceipts.size > MAX_DELIVERY_RECEIPTS) deliveryReceipts.remove(deliveryReceipts.first())
    }

    fun hasDeliveryReceipt(token: String, messageId: String): Boolean =
        synchronized(deliveryReceipts) { receipt(token, messageId) in deliveryReceipts }

    /**
     * Only phases worth restoring after process death are kept: active runs and unread verdicts.
     * An idle session has nothing to restore.
     */
    internal fun toPersistedRecord(runtime: SessionRuntime): SessionPhaseRecord? {
        if (runtime.phase == SessionRunPhase.IDLE) return null
        return SessionPhaseRecord(
            sessionId = runtime.key.sessionId,
            profile = runtime.key.profile,
            deviceId = runtime.key.deviceId,
            phase = runtime.phase.name,
            phaseBeforeReconnect = runtime.phaseBeforeReconnect?.name,
            occurredAt = runtime.occurredAt,
            lastEventAt = runtime.lastEventAt,
            lastTerminalAt = runtime.lastTerminalAt,
            runStartedAt = runtime.runStartedAt,
            todoDone = runtime.todoDone,
            todoTotal = runtime.todoTotal,
        )
    }

    /**
     * A run that was active when the process died has lost its live connection, so it comes back
     * as RECONNECTING with its work phase remembered; verdicts come back as they were. Runtimes
     * created before the read finished win over stored ones.
     */
    private suspend fun seedAndPersist() {
        val stored = phaseStore.read().mapNotNull { record ->
            val phase = runCatching { SessionRunPhase.valueOf(record.phase) }.getOrNull() ?: return@mapNotNull null
            val key = key(record.sessionId, record.profile, record.deviceId)
            key to SessionRuntime(
                key = key,
                phase = if (phase.isActive) SessionRunPhase.RECONNECTING else phase,
                phaseBeforeReconnect = if (phase == SessionRunPhase.RECONNECTING) {
                    record.phaseBeforeReconnect?.let { runCatching { SessionRunPhase.valueOf(it) }.getOrNull() }
                } else phase.takeIf { it.isActive },
                lastEventAt = record.lastEventAt,
                lastTerminalAt = record.lastTerminalAt,
                occurredAt = record.occurredAt,
                runStartedAt = record.runStartedAt,
                todoDone = record.todoDone,
                todoTotal = record.todoTotal,
            ).normalized()
        }
        _runtimes.update { current -> stored.toMap() + current }
        SessionRuntimeStoreSeedAndPersistMapFlow(_runtimes, this)
            .distinctUntilChanged()
            .collect(SessionPhaseCollector(phaseStore))
    }

    /** Probes every active run that has been silent past [WATCHDOG_STALL_MS]. */
    private suspend fun watchdog() {
        while (true) {
            delay(WATCHDOG_INTERVAL_MS)
            val now = System.currentTimeMillis()
            _runtimes.value.values.filter { it.phase.isActive && now - it.lastEventAt > WATCHDOG_STALL_MS }.forEach {
                runCatching { runWatchdogProbe(this, it.key) }
                    .onFailure { error -> if (error is kotlinx.coroutines.CancellationException) throw error }
            }
        }
    }

    internal fun update(key: SessionRuntimeKey, transform: (SessionRuntime) -> SessionRuntime) =
        _runtimes.update { map -> map + (key to transform(map[key] ?: SessionRuntime(key)).normalized()) }

    private fun updateUserMessage(key: SessionRuntimeKey, messageId: String, transform: (ChatMessage) -> ChatMessage) =
        updateChat(key) { chat ->
            chat.copy(messages = chat.messages.map { if (it.id == messageId && it.role == Role.USER) transform(it) else it })
        }

    private fun receipt(token: String, messageId: String) = "$token\u0000$messageId"

    companion object {
        /** Waits before each history fetch of a reconcile: the gateway stores a turn a moment after it answers. */
        val HISTORY_RECONCILE_DELAYS_MS: List<Long> = listOf(1_000L, 3_000L, 8_000L, 20_000L)
        private const val MAX_DELIVERY_RECEIPTS = 512
        private const val WATCHDOG_INTERVAL_MS = 15_000L
        private const val WATCHDOG_STALL_MS = 90_000L
    }
}
