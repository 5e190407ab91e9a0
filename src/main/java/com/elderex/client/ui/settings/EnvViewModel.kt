package com.elderex.client.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.network.EnvVarDto
import com.elderex.client.data.repository.EnvRepository
import com.elderex.client.data.repository.ProfileManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** The environment-variable page: [vars] as the gateway lists them, and the values the user chose to reveal. */
data class EnvUiState(
    val profile: String = "",
    val loading: Boolean = false,
    val vars: Map<String, EnvVarDto> = emptyMap(),
    val revealed: Map<String, String> = emptyMap(),
    val error: AppError? = null,
)

/** The active profile's environment variables: list, set, and reveal one value at a time. */
@HiltViewModel
class EnvViewModel @Inject constructor(
    private val env: EnvRepository,
    private val profileManager: ProfileManager,
) : ViewModel() {
    private val _state = MutableStateFlow(EnvUiState())
    val state: StateFlow<EnvUiState> = _state.asStateFlow()

    init {
        // Another profile has other variables: reload whenever the active one changes.
        viewModelScope.launch { profileManager.active.collect { load() } }
    }

    fun load(): Job = launchFor("env_load") { profile ->
        val vars = env.vars(profile)
        // A list for a profile that is no longer shown is dropped.
        if (_state.value.profile.ifBlank { null } != profile) return@launchFor
        // A revealed value stays shown only while the list still has its variable.
        _state.value = _state.value.copy(vars = vars, revealed = _state.value.revealed.filterKeys { it in vars })
    }

    /** Writes the value and reads the list again, so the row shows what the gateway now holds. */
    fun set(key: String, value: String): Job = launchFor("env_set") { profile ->
        env.set(key.trim(), value, profile)
        val vars = env.vars(profile)
        if (_state.value.profile.ifBlank { null } != profile) return@launchFor
        _state.value = _state.value.copy(vars = vars, revealed = _state.value.revealed - key.trim())
    }

    fun reveal(key: String): Job = launchFor("env_reveal") { profile ->
        val value = env.reveal(key, profile).orEmpty()
        _state.value = _state.value.copy(revealed = _state.value.revealed + (key to value))
    }

    /** Runs [block] for the active profile; a failure becomes the page's error, which the next call clears. */
    private fun launchFor(stage: String, block: suspend (String?) -> Unit): Job = viewModelScope.launch {
        val profile = profileManager.active.value
        val keep = _state.value.profile == profile
        _state.value = _state.value.copy(
            profile = profile, loading = true, error = null,
            vars = if (keep) _state.value.vars else emptyMap(),
            revealed = if (keep) _state.value.revealed else emptyMap(),
        )
        runCatching { block(profile.ifBlank { null }) }
            .onSuccess { if (_state.value.profile == profile) _state.value = _state.value.copy(loading = false) }
            .onFailure { if (_state.value.profile == profile) _state.value = _state.value.copy(loading = false, error = AppError(AppErrorCode.RPC_FAILED, true, it.message, stage)) }
    }
}
