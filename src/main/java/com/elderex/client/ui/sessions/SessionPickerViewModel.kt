package com.elderex.client.ui.sessions

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.SessionRepository
import com.elderex.client.domain.Session
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The chats a chat can take along as transcripts (SessionPickerSheet): the active profile's
 * sessions, newest first, without the chat that asks. Null while the list loads.
 */
@HiltViewModel
class SessionPickerViewModel @Inject constructor(
    private val sessions: SessionRepository,
    private val profileManager: ProfileManager,
) : ViewModel() {
    private val _candidates = MutableStateFlow<List<Session>?>(null)
    val candidates: StateFlow<List<Session>?> = _candidates.asStateFlow()

    private val _error = MutableStateFlow<AppError?>(null)
    val error: StateFlow<AppError?> = _error.asStateFlow()

    /** Lists the sessions again, leaving out [excludeId] (the chat the picker attaches to). */
    fun load(excludeId: String?) {
        _error.value = null
        viewModelScope.launch {
            try {
                val profile = profileManager.active.value
                _candidates.value = sessions.listAllProfiles()
                    .filter { (profile.isBlank() || it.profile == profile) && it.id != excludeId && !it.archived }
                    .sortedByDescending { it.lastActive ?: 0L }
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (e: Exception) {
                _candidates.value = emptyList()
                _error.value = AppError(AppErrorCode.CONNECTION_FAILED, true, e.message, "session_picker")
            }
        }
    }
}
