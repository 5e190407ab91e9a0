package com.elderex.client.data.repository

import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.network.ProfileDto
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Profiles and the active one. */
@Singleton
class ProfileManager @Inject constructor(
    private val profiles: ProfileRepository,
    private val accounts: AccountSessionManager,
) {
    private val _active = MutableStateFlow("")

    /** The profile new sessions and lists use; blank (the gateway's default) until a refresh names it. */
    val active: StateFlow<String> = _active.asStateFlow()

    private val _all = MutableStateFlow<List<ProfileDto>>(emptyList())

    /** The gateway's profiles as the last refresh read them. */
    val all: StateFlow<List<ProfileDto>> = _all.asStateFlow()

    /** Makes [name] the active profile; a name the gateway did not list is ignored. */
    fun select(name: String) {
        if (_all.value.any { it.name == name }) _active.value = name
    }

    /** Reloads the gateway's profiles: the current choice stays while it exists, else the default. */
    suspend fun refresh() {
        val list = profiles.list()
        _all.value = list
        val current = _active.value.takeIf { name -> list.any { it.name == name } }
        _active.value = current ?: (list.firstOrNull { it.isDefault } ?: list.firstOrNull())?.name.orEmpty()
    }
}
