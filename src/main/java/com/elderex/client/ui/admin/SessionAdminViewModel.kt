/*
 * Loads the active profile's sessions and exposes them as SessionAdminUiState. Each value of the
 * active profile triggers load, which fetches the sessions of all profiles, keeps those of the
 * current one and sorts them by last activity. A generation counter lets only the most recent load
 * write its result, so a late response from an older call is dropped.
 */
package com.elderex.client.ui.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.SessionRepository
import com.elderex.client.domain.Session
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The snapshot the screen renders. Sessions and error can both be set, because a failed reload
 * keeps the earlier list.
 */
data class SessionAdminUiState(
    val profile: String = "",
    val loading: Boolean = false,
    val sessions: List<Session> = emptyList(),
    val error: AppError? = null,
)

/** The session-management page: the active profile's sessions, archived ones included, newest first. */
@HiltViewModel
class SessionAdminViewModel @Inject constructor(
    private val sessions: SessionRepository,
    private val profileManager: ProfileManager,
) : ViewModel() {
    private val _state = MutableStateFlow(SessionAdminUiState())
    val state: StateFlow<SessionAdminUiState> = _state.asStateFlow()
    /**
     * Each load increments this counter. A result is applied only if no later load has started
     * since.
     */
    private var loadGeneration = 0

    init {
        // Collecting active runs load for the current profile and again for every change.
        viewModelScope.launch { profileManager.active.collect { load() } }
    }

    fun load(): Job = viewModelScope.launch {
        // The profile is read once, as the coroutine starts, so the filter below uses the profile
        // current at that moment.
        val profile = profileManager.active.value
        val generation = ++loadGeneration
        _state.value = _state.value.copy(profile = profile, loading = true, error = null)
        runCatching { sessions.listAllProfiles() }
            .onSuccess { all ->
                if (generation != loadGeneration) return@launch
                // A blank active profile is the gateway's default before profiles are read: show every session then.
                val shown = all.filter { profile.isBlank() || it.profile == profile }.sortedByDescending { it.lastActive ?: 0L }
                // A null lastActive counts as 0, so such sessions sort last. For example, 300,
                // null and 100 become 300, 100, null.
                _state.value = _state.value.copy(loading = false, sessions = shown)
            }
            .onFailure {
                // A stale failure is ignored too, so an old error never covers a newer success.
                if (generation != loadGeneration) return@launch
                // Loading is cleared, and the sessions keep their previous value beside the error.
                _state.value = _state.value.copy(loading = false, error = AppError(AppErrorCode.RPC_FAILED, true, it.message, "session_admin_load"))
            }
    }
}
