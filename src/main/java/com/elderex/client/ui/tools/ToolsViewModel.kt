/*
 * Holds the toolsets of the active profile for the tools page in one ToolsUiState flow. Every
 * value the active profile emits triggers load, which cancels any earlier load so only the latest
 * profile's answer lands. setEnabled sends one switch change and swaps in the gateway's returned
 * row. Its failures go to message, which the screen shows once and clears through clearMessage.
 */
package com.elderex.client.ui.tools

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.network.ToolsetDto
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.ToolsRepository
import com.elderex.client.ui.cron.cronFailureText
import com.elderex.client.ui.localization.LocalizedText
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The Agents & tools page: the toolsets of the active profile and their switches. */
data class ToolsUiState(
    val loading: Boolean = true,
    val toolsets: List<ToolsetDto> = emptyList(),
    val error: AppError? = null,
    val message: LocalizedText? = null,
)

@HiltViewModel
class ToolsViewModel @Inject constructor(
    private val tools: ToolsRepository,
    private val profileManager: ProfileManager,
) : ViewModel() {
    private val _state = MutableStateFlow(ToolsUiState())
    val state: StateFlow<ToolsUiState> = _state.asStateFlow()
    private var loadJob: Job? = null

    init {
        // Each profile has its own toolsets: a profile change reads them again.
        viewModelScope.launch { profileManager.active.collect { load() } }
    }

    fun load() {
        // The loading flag is set and the error cleared before the new request starts; the old
        // toolsets stay in state until the answer arrives.
        _state.update { it.copy(loading = true, error = null) }
        // Cancelling the earlier load keeps a slower answer for a previous profile from
        // overwriting this one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // runCatching also catches the cancellation of a replaced load. The check skips that
            // case so it sets no error and leaves the state to the newer load.
            runCatching { tools.toolsets(profileManager.active.value) }
                .onSuccess { list -> _state.update { it.copy(loading = false, toolsets = list) } }
                .onFailure { e -> if (e !is CancellationException) _state.update { it.copy(loading = false, error = AppError(AppErrorCode.RPC_FAILED, true, e.message, "toolsets")) } }
        }
    }

    /** Switches one toolset; the gateway's answer replaces the row, a refusal keeps it and says so. */
    fun setEnabled(name: String, enabled: Boolean) {
        // Switch changes are never cancelled by load or by each other, and they do not touch the
        // loading flag.
        viewModelScope.launch {
            // The profile used is the one active at the moment of the tap.
            runCatching { tools.setToolset(name, enabled, profileManager.active.value) }
                .onSuccess { updated -> _state.update { s -> s.copy(toolsets = s.toolsets.map { if (it.name == name) updated else it }) } }
                .onFailure { e -> _state.update { it.copy(message = cronFailureText("无法切换 $name", "Couldn't switch $name", e)) } }
        }
    }

    /**
     * Clearing the message lets the same message show again later.
     */
    fun clearMessage() = _state.update { it.copy(message = null) }
}
