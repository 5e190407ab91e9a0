package com.elderex.client.notifications

import com.elderex.client.data.progress.SessionRuntimeKey
import com.elderex.client.data.progress.SessionRuntimeStore
import com.elderex.client.data.repository.NotificationSettings
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.SessionReadStore
import com.elderex.client.data.repository.SessionRepository
import com.elderex.client.ui.localization.AppLanguageProvider
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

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

    /** The user swiped away the [kind] card of [key]; the same kind is not shown again. */
    fun markDismissed(key: SessionRuntimeKey, kind: NotificationKind) = marks.dismissed(key, kind)

    /** An answer from the card of [key] is on its way; the card shows it as sending. */
    fun markActionPending(key: SessionRuntimeKey) = marks.action(key, NotificationActionState.PENDING)

    /** The answer from the card of [key] did not go through; the card offers it again. */
    fun markActionFailed(key: SessionRuntimeKey) = marks.action(key, NotificationActionState.FAILED)
}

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
}
