/*
 * Lays out the session admin page from SessionAdminViewModel's state: a top bar with back and
 * refresh, and a lazy list of sessions. A progress bar shows while loading and ErrorState with a
 * retry shows on a failure. A "No sessions" row shows only when the list is empty and neither of
 * those is present. Refresh and retry both call vm.load(), and the view model keeps only the
 * newest result.
 */
package com.elderex.client.ui.admin

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elderex.client.ui.components.ErrorState
import com.elderex.client.ui.components.HermesTopBar
import com.elderex.client.ui.localization.l10n

/** The page behind ManagementScreen's session row: every session of the active profile with its model and size. */
@Composable
fun SessionAdminScreen(onBack: () -> Unit, vm: SessionAdminViewModel = hiltViewModel()) {
    // Collection stops while the lifecycle is below STARTED, so the page only recomposes while it
    // is visible.
    val state by vm.state.collectAsStateWithLifecycle()
    // A blank profile gives a null subtitle rather than an empty line. Refresh is disabled while
    // loading, so the bar cannot start a second load on top of one in flight.
    Scaffold(topBar = {
        HermesTopBar(
            title = l10n("会话管理", "Session management"),
            subtitle = state.profile.ifBlank { null },
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, l10n("返回", "Back")) } },
            actions = { IconButton(onClick = { vm.load() }, enabled = !state.loading) { Icon(Icons.Default.Refresh, l10n("刷新", "Refresh")) } },
        )
    }) { padding ->
        LazyColumn(Modifier.padding(padding).fillMaxSize()) {
            // A reload keeps the previous sessions in state, so the bar sits above the old rows
            // rather than replacing them.
            if (state.loading) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
            // A failed load leaves the earlier sessions in state, so the error row can appear
            // above them.
            state.error?.let { error -> item { ErrorState(error, onRetry = { vm.load() }) } }
            // All three checks are needed, or the empty row would show during the first load or
            // beneath an error.
            if (!state.loading && state.error == null && state.sessions.isEmpty()) {
                item { ListItem(headlineContent = { Text(l10n("没有会话", "No sessions")) }) }
            }
            // Rows are keyed by id so they keep their identity across reloads and re-sorting.
            // Duplicate ids would make the lazy list throw.
            items(state.sessions, key = { it.id }) { session ->
                val archived = l10n("已归档", "Archived")
                val messages = l10n("${session.messageCount} 条消息", "${session.messageCount} messages")
                // A blank title falls back to the id. listOfNotNull drops a null model and, for
                // unarchived sessions, the archived label. For example, model m1 with 12 messages,
                // archived, reads "m1 · 12 messages · Archived".
                ListItem(
                    headlineContent = { Text(session.title.ifBlank { session.id }) },
                    supportingContent = {
                        Text(listOfNotNull(session.model, messages, archived.takeIf { session.archived }).joinToString(" · "))
                    },
                )
                // A divider follows every row, the last one included.
                HorizontalDivider()
            }
        }
    }
}
