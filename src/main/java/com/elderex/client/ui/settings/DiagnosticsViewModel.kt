package com.elderex.client.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elderex.client.data.repository.SettingsStore
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The diagnostics page: whether the debug log writes to the system log (DebugLog follows the store). */
@HiltViewModel
class DiagnosticsViewModel @Inject constructor(
    private val settings: SettingsStore,
) : ViewModel() {
    val debugLogging: StateFlow<Boolean> = settings.debugLogging.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    fun setDebugLogging(on: Boolean) {
        viewModelScope.launch { settings.setDebugLogging(on) }
    }
}
