package com.elderex.client.ui.models

import androidx.compose.runtime.MutableState

import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.data.sync.AccountModelPreferences
import com.elderex.client.data.sync.LegacyModelImport

import java.util.concurrent.CancellationException

/**
 * Loads the legacy model import and publishes it only while the current owner
 * is still [expected]. Any failure other than cancellation surfaces as a
 * retryable storage error.
 */
internal suspend fun loadLegacyImport(
    loadLegacy: suspend () -> LegacyModelImport,
    sync: AccountModelPreferences,
    expected: String,
    reasoningOnly: Boolean,
    legacy: MutableState<Pair<String, LegacyModelImport>?>,
    importError: MutableState<AppError?>,
) {
    try {
        var data = loadLegacy()
        // Reasoning-only mode keeps candidates with a reasoning value and forces each one visible.
        if (reasoningOnly) data = data.copy(
            candidates = data.candidates.filter { it.reasoning != null }.map { it.copy(hidden = false) }
        )
        // The owner may change during the load, so a result for a stale owner is dropped.
        if (sync.state.value.ownerKey == expected) { legacy.value = expected to data; importError.value = null }
    } catch (e: CancellationException) { throw e } catch (_: Exception) {
        if (sync.state.value.ownerKey == expected) importError.value = AppError(AppErrorCode.MODEL_SYNC_STORAGE, retryable = true)
    }
}
