/*
 * Holds the UI state for one instance's model list and derives from it whether the list is active,
 * the favorite keys and whether edits are blocked.
 */
package com.elderex.client.data.repository

import com.elderex.client.data.error.AppError

data class InstanceModelState(
    val owner: String = "",
    val instanceName: String = "Hermes",
    val status: String = "loading",
    val snapshot: InstanceModelSnapshot? = null,
    val busy: Boolean = false,
    val showHidden: Boolean = false,
    val readOnly: Boolean = true,
    val error: AppError? = null,
) {
    val active: Boolean get() = status != "legacy"

    val favorites: Set<String>
        get() =
            snapshot?.rows?.filter { it.favorite }?.map { favKey(it.provider, it.model) }?.toSet()
                ?: emptySet()

    /**
     * Blocked until a snapshot arrives, while busy, or while read-only, which is the default.
     */
    fun blocked(): Boolean = snapshot == null || busy || readOnly
}
