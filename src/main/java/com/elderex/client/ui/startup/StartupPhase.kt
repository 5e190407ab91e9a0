/*
 * Gives each startup phase in order a fixed progress fraction, rising from 0.12 to 1 at READY.
 */
package com.elderex.client.ui.startup

internal enum class StartupPhase(
    val progress: Float,
) {
    CONFIGURATION(0.12f),
    NETWORK(0.28f),
    AUTHENTICATION(0.52f),
    DIAGNOSTICS(0.60f),
    CONNECTION(0.74f),
    INITIAL_DATA(0.90f),
    READY(1f),
}
