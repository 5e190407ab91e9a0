package com.elderex.client.ui.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elderex.client.data.auth.AccountSession
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.CredentialStore
import com.elderex.client.data.network.GatewayHealthMonitor
import com.elderex.client.data.progress.SessionRunPhase
import com.elderex.client.data.progress.SessionRuntimeStore
import com.elderex.client.data.repository.DraftStore
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.sync.AccountModelPreferences
import com.elderex.client.ui.workspace.WorkspacePreferenceState
import com.elderex.client.ui.workspace.WorkspacePreferences
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/** Phases in which a session waits on the user: the drawer's sessions entry carries a dot meanwhile. */
private val WAITING_PHASES = setOf(
    SessionRunPhase.WAITING_APPROVAL,
    SessionRunPhase.WAITING_CLARIFICATION,
    SessionRunPhase.WAITING_ATTENTION,
)

/**
 * The app shell around the pages: the drawer's header (account and active profile) and its badge; the account's
 * model preferences sync in the foreground while it lives.
 */
@HiltViewModel
class ShellViewModel @Inject constructor(
    private val profileManager: ProfileManager,
    private val healthMonitor: GatewayHealthMonitor,
    private val workspace: WorkspacePreferences,
    private val accountSessions: AccountSessionManager,
    private val credentials: CredentialStore,
    private val runtimeStore: SessionRuntimeStore,
    private val drafts: DraftStore,
    private val modelPreferences: AccountModelPreferences,
) : ViewModel() {
    val activeProfile: StateFlow<String> = profileManager.active
    val account: StateFlow<AccountSession?> = accountSessions.session

    /** The split of the sessions workspace: mode and list width, shared with the settings page. */
    val workspacePreference: WorkspacePreferenceState get() = workspace.choices

    /** True while any session waits on the user's answer. */
    val sessionWaiting: StateFlow<Boolean> = runtimeStore.runtimes
        .map { runtimes -> runtimes.values.any { it.phase in WAITING_PHASES } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    // The account's model preferences sync by themselves while the shell is shown.
    init {
        modelPreferences.startForeground()
    }

    override fun onCleared() = modelPreferences.stopForeground()
}
