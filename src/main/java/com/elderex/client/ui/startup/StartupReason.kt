package com.elderex.client.ui.startup

/** Reason for the startup transition. */
enum class StartupReason {
    /**
     * Tells the startup screen why it is being shown.
     */
    COLD_START,
    INITIAL_SETUP,
    CONNECTION_RECOVERY,
}
