package com.elderex.client.data.sync

/** Collects the session flow, binding again on each emission. */
public suspend fun AccountModelPreferences.ensureBoundSessions() {
    // Suspends for as long as the flow runs, and calls bind() on every emission, including the
    // first.
    sessions.session.collect { bind() }
}
