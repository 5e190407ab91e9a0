package com.elderex.client.ui.setup

/**
 * Outcome of the setup wizard's connection attempt.
 */
enum class SetupResult {
    /**
     * The order of these values fixes their ordinals.
     */
    CONNECTED,
    UNREACHABLE,
    INVALID_URL,
}
