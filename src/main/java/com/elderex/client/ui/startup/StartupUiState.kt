/*
 * Models the startup display as hidden, loading at a phase, or stopped by a failure, with each
 * visible state keeping its reason.
 */
package com.elderex.client.ui.startup

internal sealed interface StartupUiState {
    data object Hidden : StartupUiState

    data class Loading(
        val reason: StartupReason,
        val phase: StartupPhase,
        val retryAttempt: Int = 0,
    ) : StartupUiState

    data class Failed(
        val reason: StartupReason,
        val failure: StartupFailure,
    ) : StartupUiState

    /**
     * Matches Failed except for the extra accountSetup flag, which defaults to false.
     */
    data class RepairRequired(
        val reason: StartupReason,
        val failure: StartupFailure,
        val accountSetup: Boolean = false,
    ) : StartupUiState
}
