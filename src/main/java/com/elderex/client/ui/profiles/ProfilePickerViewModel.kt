package com.elderex.client.ui.profiles

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elderex.client.data.progress.SessionRuntimeStore
import com.elderex.client.data.repository.ProfileManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** One row of the profile list. [working] counts its sessions that are running now. */
internal data class ProfileRow(val name: String, val active: Boolean, val working: Int)

/** The profile list: picks the profile that new sessions and the session list use. */
@HiltViewModel
class ProfilePickerViewModel @Inject constructor(
    private val profileManager: ProfileManager,
    private val runtimeStore: SessionRuntimeStore,
) : ViewModel() {
    private val _loadFailed = MutableStateFlow(false)
    internal val loadFailed: StateFlow<Boolean> = _loadFailed.asStateFlow()

    internal val rows: StateFlow<List<ProfileRow>> = combine(
        profileManager.all, profileManager.active, runtimeStore.runtimes,
    ) { profiles, active, runtimes ->
        profiles.map { profile ->
            ProfileRow(profile.name, profile.name == active, runtimes.values.count { it.key.profile == profile.name && it.hasActiveWork })
        }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    init {
        reload()
    }

    /** The gateway may have gained or lost profiles since the last refresh. */
    fun reload() {
        viewModelScope.launch {
            _loadFailed.value = try {
                profileManager.refresh()
                false
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                true
            }
        }
    }

    fun select(name: String) = profileManager.select(name)
}
