package com.elderex.client.ui.sessions

/**
 * Repeats refreshOnce() while refreshVersion changed during the run and the
 * role-filter scope is still the one the refresh was started for.
 */
internal suspend fun SessionsViewModel.refreshUntilStable(scope: String) {
    do {
        // Captured before the run, so any bump during refreshOnce forces another pass.
        val handlingVersion = refreshVersion
        refreshOnce()
    } while (handlingVersion != refreshVersion && roleFilterScope() == scope)
}
