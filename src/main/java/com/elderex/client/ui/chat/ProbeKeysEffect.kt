/*
 * Compares the new display keys with the last stored ones, logs a reshuffle or a count change,
 * then stores the new keys.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.MutableState
import com.elderex.client.data.diagnostics.DebugLog

internal suspend fun probeKeysEffect(
    displayKeys: List<String>,
    probeKeys: MutableState<List<String>>
) {
    val old = probeKeys.value
    when {
        // For the same nonempty size with different keys, it counts differing positions; e.g.
        // [a,b,c] to [a,c,b] logs 2/3.
        old.isNotEmpty() && old.size == displayKeys.size && old != displayKeys ->
            DebugLog.log(
                "keys",
                "reshuffle: ${old.indices.count { old[it] != displayKeys[it] }}/${displayKeys.size} keys changed, tail=${displayKeys.takeLast(2)}"
            )
        old.size != displayKeys.size ->
            DebugLog.log("keys", "count ${old.size} -> ${displayKeys.size}")
    }
    probeKeys.value = displayKeys
}
