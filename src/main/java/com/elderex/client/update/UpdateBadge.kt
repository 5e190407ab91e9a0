package com.elderex.client.update

import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.SerializationException

/** Whether an update is available, for the home card. */
@Singleton
class UpdateBadge @Inject constructor(
    private val repository: UpdateRepositoryContract,
) {
    private val _available = MutableStateFlow(false)

    /** True while the last check found a version newer than the installed one. */
    val available: StateFlow<Boolean> = _available.asStateFlow()

    /** Checks the index again; an unreachable or unreadable index leaves the badge as it was. */
    suspend fun refresh() {
        try {
            _available.value = repository.fetch().latest != null
        } catch (_: IOException) {
        } catch (_: SerializationException) {
        }
    }
}
