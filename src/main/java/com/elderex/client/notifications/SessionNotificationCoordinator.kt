package com.elderex.client.notifications

import com.elderex.client.data.progress.SessionRunPhase
import com.elderex.client.data.progress.SessionRuntime
import com.elderex.client.data.progress.SessionRuntimeKey
import com.elderex.client.data.progress.SessionRuntimeStore
import com.elderex.client.data.repository.NotificationSettings
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.SessionReadStore
import com.elderex.client.data.repository.SessionRepository
import com.elderex.client.domain.Role
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.AppLanguageProvider
import com.elderex.client.ui.localization.localized
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

/** Posts and cancels the per-session notifications. */
@Singleton
class SessionNotificationCoordinator @Inject constructor(
    private val runtimes: SessionRuntimeStore,
    private val settings: NotificationSettings,
    private val notifier: HermesNotifier,
    private val languages: AppLanguageProvider,
    private val profiles: ProfileManager,
    private val sessions: SessionRepository,
    private val badge: LauncherBadge,
    private val readStore: SessionReadStore,
    private val appScope: CoroutineScope,
) {
    private val marks = NotificationMarks()

    /** One plan applied at a time, each against the cards the previous one posted. */
    private val publishing = Mutex()
    private var posted = NotificationPlan(emptyMap(), null, emptyMap())

    /** Titles of sessions whose runtime has none (a run seen only through relayed events). */
    private val titles = ConcurrentHashMap<SessionRuntimeKey, String>()

    /** The user swiped away the [kind] card of [key]; the same kind is not shown again. */
    fun markDismissed(key: SessionRuntimeKey, kind: NotificationKind) = marks.dismissed(key, kind)

    /** An answer from the card of [key] is on its way; the card shows it as sending. */
    fun markActionPending(key: SessionRuntimeKey) = marks.action(key, NotificationActionState.PENDING)

    /** The answer from the card of [key] did not go through; the card offers it again. */
    fun markActionFailed(key: SessionRuntimeKey) = marks.action(key, NotificationActionState.FAILED)

    /** Keeps the cards in step with the runtimes, the preferences and the marks for the life of the process. */
    fun start() {
        appScope.launch {
            combine(runtimes.runtimes, runtimes.visibleSessions, settings.prefs, marks.actions, marks.dismissedKinds) { _, _, _, _, _ -> }
                .conflate()
                .collect { publish() }
        }
    }

    /**
     * Plans every session's card from its phase and applies what changed since the last plan.
     * Callers that may lose the process right after (the lifecycle job) call it themselves
     * instead of waiting for [start]'s collector.
     */
    suspend fun publish() = publishing.withLock {
        val prefs = settings.prefs.first()
        val all = runtimes.runtimes.value
        val kinds = all.mapNotNull { (key, runtime) -> notificationKindFor(runtime.phase)?.let { key to it } }.toMap()
        marks.forget(kinds, posted.seen)
        val visible = runtimes.visibleSessions.value.toSet()
        val shown = if (prefs.enabled) kinds.filter { (key, kind) -> key !in visible && prefs.allows(kind) } else emptyMap()
        shown.keys.forEach { key -> titleOf(key, all.getValue(key)) }
        // Sessions this process has not planned yet take the kind their card in the shade shows.
        val inShade = notifier.shownKinds()
        val seen = posted.seen + kinds.keys.filter { it !in posted.seen }
            .mapNotNull { key -> inShade[notificationIdFor(key)]?.let { key to it } }
        val plan = planNotifications(
            all, kinds, shown.keys, marks.dismissedKinds.value, marks.actions.value, seen,
            titles, profiles.active.value, languages.current,
        )
        notificationOps(posted, plan).forEach(notifier::apply)
        posted = plan
        badge.show(plan.cards.values.count { !it.kind.ongoing })
    }

    private suspend fun titleOf(key: SessionRuntimeKey, runtime: SessionRuntime) {
        runtime.title?.takeIf { it.isNotBlank() }?.let { titles[key] = it; return }
        if (titles.containsKey(key)) return
        // A session the gateway can't describe now keeps the generic title rather than asking again each plan.
        titles[key] = withTimeoutOrNull(TITLE_TIMEOUT_MS) {
            runCatching { sessions.sessionMeta(key.sessionId, key.profile, key.deviceId)?.title }.getOrNull()
        }.orEmpty()
    }

    private companion object {
        const val TITLE_TIMEOUT_MS = 5_000L
    }
}

/** The card a session in [phase] calls for; an idle session has none. */
internal fun notificationKindFor(phase: SessionRunPhase): NotificationKind? = when (phase) {
    SessionRunPhase.IDLE -> null
    SessionRunPhase.SUBMITTING, SessionRunPhase.THINKING, SessionRunPhase.STREAMING, SessionRunPhase.USING_TOOL ->
        NotificationKind.RUNNING
    SessionRunPhase.RECONNECTING -> NotificationKind.RECONNECTING
    SessionRunPhase.WAITING_APPROVAL -> NotificationKind.NEEDS_APPROVAL
    SessionRunPhase.WAITING_CLARIFICATION -> NotificationKind.NEEDS_ANSWER
    SessionRunPhase.WAITING_ATTENTION -> NotificationKind.NEEDS_ATTENTION
    SessionRunPhase.COMPLETED_UNREAD -> NotificationKind.COMPLETED
    SessionRunPhase.FAILED -> NotificationKind.FAILED
    // The run stopped without a verdict: whether its work landed is not known.
    SessionRunPhase.INTERRUPTED -> NotificationKind.UNCONFIRMED
}

/** Each category switch covers its kinds; the master switch is checked by the caller. */
internal fun NotificationPrefs.allows(kind: NotificationKind): Boolean = when {
    kind.ongoing -> runProgress
    kind.needsUser -> approvals
    kind == NotificationKind.COMPLETED -> runFinished
    else -> runFailed
}

/**
 * The cards of the sessions in [shown] (background sessions the preferences allow), less those
 * whose current kind the user dismissed. [seen] is the previous plan's kinds: a card alerts only
 * when its session reached a kind it was not in before, and never while a run is only going on.
 */
internal fun planNotifications(
    runtimes: Map<SessionRuntimeKey, SessionRuntime>,
    kinds: Map<SessionRuntimeKey, NotificationKind>,
    shown: Set<SessionRuntimeKey>,
    dismissed: Map<SessionRuntimeKey, NotificationKind>,
    actions: Map<SessionRuntimeKey, NotificationActionState>,
    seen: Map<SessionRuntimeKey, NotificationKind>,
    titles: Map<SessionRuntimeKey, String>,
    activeProfile: String,
    language: AppLanguage,
): NotificationPlan {
    val cards = kinds.filter { (key, kind) -> key in shown && dismissed[key] != kind }.mapValues { (key, kind) ->
        cardFor(
            runtimes.getValue(key), kind, actions[key] ?: NotificationActionState.NONE, seen[key] != kind,
            titles[key], activeProfile, language,
        )
    }
    val waiting = cards.values.count { !it.kind.ongoing }
    val summary = if (cards.size > 1) {
        NotificationSummary(cards.size, waiting, language.localized("${cards.size} 个会话", "${cards.size} sessions"))
    } else {
        null
    }
    return NotificationPlan(cards, summary, kinds)
}

private fun cardFor(
    runtime: SessionRuntime,
    kind: NotificationKind,
    actionState: NotificationActionState,
    changed: Boolean,
    title: String?,
    activeProfile: String,
    language: AppLanguage,
): NotificationSpec {
    val key = runtime.key
    val approval = runtime.chat.pendingApproval?.takeIf { kind == NotificationKind.NEEDS_APPROVAL }
    val clarify = runtime.chat.pendingClarify?.takeIf { kind == NotificationKind.NEEDS_ANSWER }
    val question = clarify?.questions?.firstOrNull()
    val body = when (kind) {
        NotificationKind.RUNNING -> runtime.toolName?.let { language.localized("正在使用 $it", "Using $it") }
            ?: language.localized("正在运行", "Running")
        NotificationKind.RECONNECTING -> language.localized("正在重新连接", "Reconnecting")
        NotificationKind.NEEDS_APPROVAL -> approval?.command?.takeIf { it.isNotBlank() }
            ?: language.localized("需要你的批准", "Needs your approval")
        NotificationKind.NEEDS_ANSWER -> question?.question?.takeIf { it.isNotBlank() }
            ?: language.localized("需要你的回答", "Needs your answer")
        NotificationKind.NEEDS_ATTENTION -> language.localized("需要你的关注", "Needs your attention")
        NotificationKind.COMPLETED -> runtime.chat.messages.lastOrNull { it.role == Role.ASSISTANT }?.text
            ?.takeIf { it.isNotBlank() }?.take(MAX_TEXT) ?: language.localized("运行已完成", "Run finished")
        NotificationKind.FAILED -> language.localized("运行失败", "Run failed")
        NotificationKind.UNCONFIRMED -> language.localized("运行中断，结果未确认", "Run interrupted; its outcome is unconfirmed")
    }
    // Only a card that asks or answers has actions to mark; a sending card offers none until it settles.
    val state = if (kind.ongoing) NotificationActionState.NONE else actionState
    val text = when (state) {
        NotificationActionState.PENDING -> language.localized("正在发送…", "Sending…")
        NotificationActionState.FAILED -> language.localized("发送失败，请重试。", "Couldn't send; try again.") + "\n" + body
        NotificationActionState.NONE -> body
    }
    val open = state != NotificationActionState.PENDING
    // A session of another profile than the one in use says whose it is.
    val profileNote = key.profile?.takeIf { it.isNotBlank() && it != activeProfile && activeProfile.isNotBlank() }
    val heading = title?.takeIf { it.isNotBlank() } ?: language.localized("会话", "Session")
    return NotificationSpec(
        id = notificationIdFor(key),
        key = key,
        kind = kind,
        title = profileNote?.let { "$heading · $it" } ?: heading,
        text = text,
        route = notificationChatRoute(key.sessionId, key.profile, key.deviceId),
        sessionHandle = runtime.liveHandle ?: key.sessionId,
        occurredAt = runtime.occurredAt,
        alert = changed && !kind.ongoing,
        actionState = state,
        reply = open && kind.terminal,
        approval = open && approval != null,
        // Buttons answer one choice; a question that takes several is answered in the chat.
        choices = if (open && question != null && !question.multiSelect) question.choices.take(MAX_CHOICES) else emptyList(),
        requestId = approval?.requestId ?: clarify?.requestId.orEmpty(),
        questionId = question?.qid?.takeIf { it.isNotBlank() },
        serverRequest = approval?.serverRequest ?: clarify?.serverRequest ?: false,
    )
}

/** What turns the posted plan [old] into [new]: cancels first, then changed cards, then the summary. */
internal fun notificationOps(old: NotificationPlan, new: NotificationPlan): List<NotificationOp> = buildList {
    old.cards.forEach { (key, spec) -> if (key !in new.cards) add(NotificationOp.Cancel(spec.id, key)) }
    // A card that differs only in whether it alerts is already right.
    new.cards.values.forEach { spec ->
        if (old.cards[spec.key]?.copy(alert = false) != spec.copy(alert = false)) add(NotificationOp.Post(spec))
    }
    if (old.summary != new.summary) add(NotificationOp.Summary(new.summary))
}

private const val MAX_TEXT = 400
/** A notification shows at most three actions. */
private const val MAX_CHOICES = 3

/**
 * What the user did with each session's card, kept in memory only: after a restart every card is
 * planned afresh from the sessions' state.
 */
internal class NotificationMarks {
    private val _actions = MutableStateFlow<Map<SessionRuntimeKey, NotificationActionState>>(emptyMap())
    val actions: StateFlow<Map<SessionRuntimeKey, NotificationActionState>> = _actions.asStateFlow()

    private val _dismissed = MutableStateFlow<Map<SessionRuntimeKey, NotificationKind>>(emptyMap())
    val dismissedKinds: StateFlow<Map<SessionRuntimeKey, NotificationKind>> = _dismissed.asStateFlow()

    fun dismissed(key: SessionRuntimeKey, kind: NotificationKind) = _dismissed.update { it + (key to kind) }

    fun action(key: SessionRuntimeKey, state: NotificationActionState) = _actions.update { it + (key to state) }

    /**
     * A dismissal holds only while its session stays in the dismissed kind, and an action mark
     * only while the session keeps the kind it was marked in ([seen], the last plan's kinds): a
     * new run or a new question shows its card again.
     */
    fun forget(kinds: Map<SessionRuntimeKey, NotificationKind>, seen: Map<SessionRuntimeKey, NotificationKind>) {
        _dismissed.update { map -> map.filter { (key, kind) -> kinds[key] == kind }.takeIf { it.size != map.size } ?: map }
        _actions.update { map ->
            map.filter { (key, _) -> kinds[key] != null && kinds[key] == seen[key] }.takeIf { it.size != map.size } ?: map
        }
    }
}
