/*
 * Writes each startup UI state it receives to the debug log under the "startup" tag, using the
 * view model's description.
 */
package com.elderex.client.ui.startup

import com.elderex.client.data.diagnostics.DebugLog
import kotlinx.coroutines.flow.FlowCollector

internal class StateLogCollector(
    private val model: StartupViewModel,
) : FlowCollector<StartupUiState> {
    override suspend fun emit(value: StartupUiState) {
        DebugLog.log("startup", model.describe(value))
    }
}
