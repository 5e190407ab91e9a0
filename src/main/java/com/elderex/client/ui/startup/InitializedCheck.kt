/*
 * Refreshes profiles, then reports whether startup reached a usable state.
 */
package com.elderex.client.ui.startup

internal class InitializedCheck(
    private val model: StartupViewModel,
    private val reason: StartupReason,
) {
    suspend fun run(): Boolean {
        model.profiles.refresh()
        // Cold start and initial setup list all profiles and report true; other reasons depend on
        // recovering the active destination.
        if (reason == StartupReason.COLD_START || reason == StartupReason.INITIAL_SETUP) {
            model.sessions.listAllProfiles()
            return true
        }
        return model.recoverActiveDestination()
    }
}
