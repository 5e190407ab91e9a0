package com.elderex.client.ui.profiles

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.media.AvatarPhotoImporter
import com.elderex.client.data.repository.ProfileIdentity
import com.elderex.client.data.repository.ProfileIdentityStore
import com.elderex.client.di.DefaultDispatcher
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The edit page of one profile's identity on this device. */
internal data class ProfileEditState(
    val profile: String,
    val displayName: String = "",
    val avatarFile: String? = null,
    val busy: Boolean = false,
    val importFailed: Boolean = false,
    val saved: Boolean = false,
)

/**
 * Edits how a profile shows on this device: its display name and its avatar photo. Identities are
 * kept per account, so the same profile name on two accounts keeps two identities.
 */
@HiltViewModel
class ProfileEditViewModel @Inject constructor(
    private val savedState: SavedStateHandle,
    private val store: ProfileIdentityStore,
    private val importer: AvatarPhotoImporter,
    @DefaultDispatcher private val io: CoroutineDispatcher,
    private val accountSessions: AccountSessionManager,
) : ViewModel() {
    private val profile: String = savedState.get<String>(PROFILE_ARG).orEmpty()

    /** The key identities are stored under: the account, then the profile name (see setProfileHidden). */
    private val key: String get() = accountSessions.session.value?.accountId.orEmpty() + profile

    private val _state = MutableStateFlow(ProfileEditState(profile))
    internal val state: StateFlow<ProfileEditState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            val identity = store.identities.first()[key] ?: ProfileIdentity.DEFAULT
            _state.update { it.copy(displayName = identity.displayName.orEmpty(), avatarFile = identity.avatarFile) }
        }
    }

    fun onDisplayNameChange(value: String) = _state.update { it.copy(displayName = value, saved = false) }

    /** A blank name falls back to the profile's own name. */
    fun save() {
        viewModelScope.launch {
            val name = _state.value.displayName.trim().takeIf { it.isNotEmpty() }
            store.update(key) { it.copy(displayName = name) }
            _state.update { it.copy(saved = true) }
        }
    }

    fun importPhoto(uri: Uri) {
        viewModelScope.launch {
            _state.update { it.copy(busy = true, importFailed = false) }
            try {
                val path = withContext(io) { importer.import(uri, key) }
                _state.update { it.copy(busy = false, avatarFile = path) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _state.update { it.copy(busy = false, importFailed = true) }
            }
        }
    }

    internal companion object {
        /** The profile-edit route's argument. */
        const val PROFILE_ARG = "profile"
    }
}
