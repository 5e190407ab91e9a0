/*
 * Clears a message's acknowledged journal entry once any pending unsent write has finished,
 * logging failures by exception type instead of throwing.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.diagnostics.DebugLog

internal suspend fun ChatViewModel.clearAcknowledgedJournal(storedToken: String, messageId: String) {
    try {
        unsentWriteJob?.join(); unsentStore.clearAcknowledged(storedToken, messageId)
    } catch (e: Exception) {
        DebugLog.log("session", "acknowledged message journal cleanup failed: ${e.javaClass.simpleName}")
    }
}
