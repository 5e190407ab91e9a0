package com.elderex.client.ui.chat

import com.elderex.client.data.diagnostics.DebugLog
import com.elderex.client.data.network.ServerEvent
import com.elderex.client.data.network.str

/**
 * Bound to one chat: sessionId, storedSessionId and id are compared on every event, so one handler
 * never updates another chat.
 */
internal class SessionEventHandler(
    private val viewModel: ChatViewModel,
    private val id: String,
    private val fallbackTitle: String,
    private val profile: String
) {
    suspend operator fun invoke(event: ServerEvent) {
        // Only react when the reclaim concerns this chat's live or stored session.
        if (event.type == "session.reclaimed" && (
                event.sessionId == viewModel.sessionId || event.sessionId == viewModel.storedSessionId) &&
            (str(event, "session_id") == null || str(event, "session_id") == viewModel.sessionId || str(event, "session_id") == viewModel.storedSessionId)
        ) {
            // Recovery is deferred to the next send.
            viewModel.sessionReclaimed = true
            DebugLog.log("session", "upstream reclaimed ${viewModel.storedSessionId}; next send will recover")
        }
        // `session.info` carries the agent's cwd + git branch. Refresh the
        // workspace only for this session, keeping the known repo root while
        // the cwd is unchanged.
        if (event.type == "session.info" && (event.sessionId == viewModel.sessionId || event.sessionId == viewModel.storedSessionId)) {
            // A missing or blank cwd leaves the current workspace untouched.
            str(event, "cwd")?.takeIf { it.isNotBlank() }?.let { cwd ->
                val keepRoot = viewModel._workspace.value?.takeIf { it.cwd == cwd }?.gitRepoRoot
                viewModel.applyWorkspace(cwd, str(event, "branch"), keepRoot)
            }
        }
        // Live title updates, filtered by our session so another session's
        // title doesn't retitle this chat. When the event has no sid, refetch
        // this chat's session metadata and take the title from there.
        if (event.type == "session.title") {
            val ours = event.sessionId == viewModel.sessionId || event.sessionId == viewModel.storedSessionId
            if (ours) {
                val title = str(event, "title")
                // A matching title event without a title string changes nothing.
                if (title != null) viewModel._sessionTitle.value = displaySessionTitle(title, fallbackTitle)
            } else if (event.sessionId == null) {
                // A failed metadata fetch is swallowed and the current title is kept.
                val meta = runCatching { viewModel.sessions.sessionMeta(viewModel.storedSessionId, profile, viewModel.currentDeviceId) }.getOrNull()
                // The fetch suspends, so this re-checks that the stored session is still this
                // chat's id before applying a possibly stale title.
                if (viewModel.storedSessionId == id && meta != null) {
                    viewModel._sessionTitle.value = displaySessionTitle(meta.title, fallbackTitle)
                }
            }
        }
    }
}
