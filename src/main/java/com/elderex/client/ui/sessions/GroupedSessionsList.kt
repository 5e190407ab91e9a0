/*
 * Renders sessions as a collapsible, sectioned lazy list. The first list returned by splitNeedsYou
 * fills "Needs you". The remaining sessions are divided into pinned sessions and recency buckets
 * measured against nowMs. Each non-empty section adds a header item and, unless its id is in the
 * saveable collapsed list, one row per session. Row keys come from sessionListItemKey.
 */
package com.elderex.client.ui.sessions

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.elderex.client.data.error.AppError
import com.elderex.client.data.progress.SessionRunPhase
import com.elderex.client.data.progress.SessionRuntime
import com.elderex.client.domain.Session
import com.elderex.client.ui.components.SectionHeader
import com.elderex.client.ui.components.SectionTone
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized

@Composable
internal fun GroupedSessionsList(
    sessions: List<Session>,
    isPinned: (Session) -> Boolean,
    runtimeFor: (Session) -> SessionRuntime?,
    unreadTokens: Set<String>,
    draftTokens: Set<String>,
    unsentTokens: Set<String>,
    defaultProjectPath: String?,
    selectedSession: String? = null,
    selectedDevice: String? = null,
    selectedProfile: String? = null,
    listState: LazyListState = rememberLazyListState(),
    nowMs: Long = System.currentTimeMillis(),
    onOpen: (Session) -> Unit,
    onMoveToProject: (Session) -> Unit,
    onTogglePin: (Session) -> Unit,
    onRename: suspend (Session, String) -> AppError?,
    onArchive: suspend (Session) -> AppError?,
    onDelete: suspend (Session) -> AppError?,
    onRefreshMutation: () -> Unit = {}
) {
    val language = LocalAppLanguage.current
    // Keyed on runtimeFor, so the wrapper is rebuilt only when a new runtimeFor instance is passed
    // in. It yields null when a session has no runtime.
    val runtimePhase: (Session) -> SessionRunPhase? = remember(runtimeFor) { { runtimeFor(it)?.phase } }
    // Pinning and recency apply only to rest, so a session in the first list never shows up again
    // under Pinned or a date section.
    val (running, rest) = splitNeedsYou(sessions, runtimePhase)
    val pinned = rest.filter(isPinned)
    // nowMs defaults to the clock reading taken at each recomposition, so the bucket boundaries
    // move with it.
    val groups = groupByRecency(rest.filterNot(isPinned), nowMs)

    // Holds section ids rather than indices, and rememberSaveable keeps it across configuration
    // changes.
    var collapsed by rememberSaveable { mutableStateOf(listOf<String>()) }
    // The order of this list is the on-screen order of the sections. Only the pinned section
    // carries a note.
    val sections = listOf(
        SessionListSection("needs", localized(language, "需要你处理", "Needs you"), SectionTone.NEEDS_YOU, running),
        SessionListSection("pinned", localized(language, "已置顶", "Pinned"), SectionTone.PINNED, pinned, localized(language, "仅此设备", "Device only")),
        SessionListSection("today", localized(language, "今天", "Today"), SectionTone.TODAY, groups.today),
        SessionListSection("yesterday", localized(language, "昨天", "Yesterday"), SectionTone.YESTERDAY, groups.yesterday),
        SessionListSection("week", localized(language, "前 7 天", "Previous 7 days"), SectionTone.RECENT, groups.week),
        SessionListSection("earlier", localized(language, "更早", "Earlier"), SectionTone.OLDER, groups.earlier)
    )
    LazyColumn(state = listState) {
        // Empty sections emit nothing, not even a header. A collapsed id kept for a section that
        // is now empty therefore takes effect again once that section has sessions.
        sections.filter { it.sessions.isNotEmpty() }.forEach { section ->
            item(key = "h-${section.id}") {
                // The count shows the full section size even while collapsed. For example, with
                // collapsed = ["today"], tapping the Today header sets collapsed to [].
                SectionHeader(
                    label = section.label,
                    count = section.sessions.size,
                    tone = section.tone,
                    note = section.note,
                    collapsed = collapsed.contains(section.id),
                    onToggle = {
                        collapsed =
                            if (collapsed.contains(section.id)) collapsed - section.id else collapsed + section.id
                    }
                )
            }
            // A collapsed section contributes only its header item.
            if (!collapsed.contains(section.id)) {
                // Header keys start with "h-", while these keys use localListKey or start with
                // "session:". Keys must stay unique across the whole LazyColumn.
                items(section.sessions, key = { sessionListItemKey(it) }) { session ->
                    SessionListItem(
                        session,
                        selectedSession,
                        selectedDevice,
                        selectedProfile,
                        isPinned,
                        runtimeFor,
                        unreadTokens,
                        draftTokens,
                        unsentTokens,
                        defaultProjectPath,
                        onMoveToProject,
                        onOpen,
                        onTogglePin,
                        onRename,
                        onArchive,
                        onDelete,
                        onRefreshMutation
                    )
                }
            }
        }
    }
}

// Each part is length-prefixed so different field combinations can't join to the same key.
internal fun sessionListItemKey(session: Session): String =
    session.localListKey ?: listOf(
        session.deviceId.orEmpty(),
        session.profile?.takeIf { it.isNotBlank() } ?: "default",
        session.id
    ).joinToString(prefix = "session:", separator = "") { "${it.length}:$it" }
