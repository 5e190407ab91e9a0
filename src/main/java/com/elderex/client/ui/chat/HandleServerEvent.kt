/*
 * Applies server events for the current session to view model state: a reclaim sets a flag,
 * session info updates the workspace, and title events update the shown title.
 */
package com.elderex.client.ui.chat

import com.elderex.client.data.diagnostics.DebugLog
import com.elderex.client.data.network.ServerEvent
import com.elderex.client.data.network.str

private suspend fun ChatViewModel.handleServerEvent(event: ServerEvent, id: String, fallbackTitle: String, profile: String) {
    // An event matches when its session id equals either the live or the stored id.
    if (event.type == "session.reclaimed" &&
        (event.sessionId == sessionId || event.sessionId == storedSessionId)) {
        val reclaimedId = str(event, "session_id")
        // A null session_id payload value still counts as a match.
        if (reclaimedId == null || reclaimedId == sessionId || reclaimedId == storedSessionId) {
            // Mark only; recovery is left to the next send.
            sessionReclaimed = true
            DebugLog.log("session", "upstream reclaimed ${storedSessionId}; next send will recover")
        }
    }
    if (event.type == "session.info" &&
        (event.sessionId == sessionId || event.sessionId == storedSessionId)) {
        val cwd = str(event, "cwd")?.takeIf { it.isNotBlank() }
        if (cwd != null) {
            val previous = _workspace.value
            applyWorkspace(
                cwd = cwd,
                branch = str(event, "branch"),
                gitRepoRoot = previous?.gitRepoRoot?.takeIf { previous.cwd == cwd },
            )
        }
    }
    if (event.type == "session.title") {
        val titleForCurrentId = event.sessionId == sessionId || event.sessionId == storedSessionId
        if (titleForCurrentId) {
            val title = str(event, "title")
            if (title != null) {
                // Only an event for this session may set the title directly.
                _sessionTitle.value = displaySessionTitle(title, fallbackTitle)
            }
        } else if (event.sessionId == null) {
            val meta = runCatching {
                sessions.sessionMeta(storedSessionId, profile, currentDeviceId)
            }.getOrNull()
            // The title is applied only if the stored id still equals id.
            if (storedSessionId == id) meta?.let { loadedMeta ->
                _sessionTitle.value = displaySessionTitle(loadedMeta.title, fallbackTitle)
            }
        }
    }
}
