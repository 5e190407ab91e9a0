package com.elderex.client.ui.chat

import androidx.compose.runtime.MutableState
import com.elderex.client.data.diagnostics.DebugLog

/**
 * Diagnostic probe for the list's item keys.
 *
 * Compares [displayKeys] against the last-seen snapshot in [probeKeys], then
 * stores the new snapshot. Logs ONE compact, bounded line describing any reshuffle
 * or count change — never one log line per message.
 */
internal fun reportKeyChanges(
    displayKeys: List<String?>,
    probeKeys: MutableState<List<String?>>,
) {
    // An empty old list with an empty new list logs nothing; going from empty to three keys logs
    // "count 0 -> 3".
    val old = probeKeys.value
    when {
        // First snapshot, or count changed: just the count.
        old.isEmpty() || old.size != displayKeys.size ->
            if (old.size != displayKeys.size) DebugLog.log("keys", "count ${old.size} -> ${displayKeys.size}")
        // Same length but different keys: count + tiny fingerprint of the tail.
        old != displayKeys -> {
            // Only reached when sizes match, so indexing displayKeys by old's indices stays in
            // bounds.
            val diff = old.indices.count { old[it] != displayKeys[it] }
            // Example: keys [a,b,c] becoming [a,x,y] logs "2/3 keys changed, tail=[x, y]".
            DebugLog.log("keys", "reshuffle: $diff/${displayKeys.size} keys changed, tail=${displayKeys.takeLast(2)}")
        }
    }
    // Store for next comparison.
    probeKeys.value = displayKeys
}
