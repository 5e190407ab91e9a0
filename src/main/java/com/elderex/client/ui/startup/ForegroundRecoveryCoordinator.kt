package com.elderex.client.ui.startup

import javax.inject.Inject
import javax.inject.Singleton

/** Holds the recovery action of the most recently registered connection runtime. */
@Singleton
internal class ForegroundRecoveryCoordinator @Inject constructor() {
    private data class Registration(
        val key: String,
        val recover: suspend () -> Boolean?,
    )

    /**
     * Guards active so register, unregister and the read in recoverActive see one consistent
     * value.
     */
    private val lock = Any()
    private var active: Registration? = null

    fun register(
        key: String,
        recover: suspend () -> Boolean?,
    ) {
        // Registering replaces any earlier runtime, so only the latest key can later be
        // unregistered or recovered.
        synchronized(lock) { active = Registration(key, recover) }
    }

    fun unregister(key: String) {
        synchronized(lock) {
            // A stale runtime unregistering after a newer one registered leaves the newer
            // registration in place.
            if (active?.key == key) active = null
        }
    }

    /** Null means no active connection runtime can be affirmatively recovered. */
    suspend fun recoverActive(): Boolean? =
        synchronized(lock) { active }?.recover?.invoke()
}
