/*
 * Models a health recheck as idle, as checking a named cycle, or as finished for that cycle with
 * an optional error.
 */
package com.elderex.client.data.network

import com.elderex.client.data.error.AppError

sealed interface HealthRecheckState {
    data object Idle : HealthRecheckState
    data class Checking(val cycle: String) : HealthRecheckState
    data class Finished(
        val cycle: String,
        val error: AppError?,
    ) : HealthRecheckState
}
