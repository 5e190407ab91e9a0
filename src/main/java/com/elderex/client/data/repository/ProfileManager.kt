package com.elderex.client.data.repository

import com.elderex.client.data.auth.AccountSessionManager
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

    /** Reloads the gateway's profiles: the current choice stays while it exists, else the default. */
    suspend fun refresh() {
        val list = profiles.list()
        val current = _active.value.takeIf { name -> list.any { it.name == name } }
        _active.value = current ?: (list.firstOrNull { it.isDefault } ?: list.firstOrNull())?.name.orEmpty()
    }
}
