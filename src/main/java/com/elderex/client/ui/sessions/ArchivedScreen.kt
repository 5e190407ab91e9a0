/*
 * Shows the archived sessions held in SessionsViewModel.archived and asks the view model to load
 * them when the page appears. Each row opens its session as an existing ChatLaunch, or offers
 * Restore and Delete. Failures of those changes arrive through mutationError and open a dialog.
 * The dialog's refresh clears the error and then reloads the archive.
 */
package com.elderex.client.ui.sessions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elderex.client.ui.chat.ChatLaunch
import com.elderex.client.ui.components.HermesTopBar
import com.elderex.client.ui.components.archiveBoxIcon
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.l10n
import com.elderex.client.ui.localization.localizedMessage

/** The archived sessions: open one, restore it to the list, or delete it. */
@Composable
fun ArchivedScreen(
    onBack: () -> Unit,
    onOpen: (ChatLaunch) -> Unit,
    vm: SessionsViewModel = hiltViewModel(),
) {
    // Carries the loading error, the loaded flag and the sessions that the list below reads.
    val archived by vm.archived.collectAsStateWithLifecycle()
    // Non-null after a restore or delete fails; the dialog at the end of this function shows it.
    val mutationError by vm.mutationError.collectAsStateWithLifecycle()
    // Read here so that error messages can be localized with localizedMessage.
    val language = LocalAppLanguage.current
    // Keyed on vm, so the load runs once each time the page enters composition, not on every
    // recomposition.
    LaunchedEffect(vm) { vm.openArchived() }
    Scaffold(
        topBar = {
            HermesTopBar(
                title = l10n("已归档", "Archived"),
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, l10n("返回", "Back")) } },
            )
        },
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            // A load error is shown above the list without hiding any sessions already present.
            archived.error?.let { Text(it.localizedMessage(language), Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error) }
            // Waits for loaded, so "No archived sessions." doesn't flash while the first load is
            // still running.
            if (archived.loaded && archived.sessions.isEmpty()) {
                Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(archiveBoxIcon, null, Modifier.size(24.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                    Text(l10n("没有已归档的会话。", "No archived sessions."), Modifier.padding(start = 8.dp))
                }
            }
            LazyColumn {
                // Rows use sessionListItemKey, the same key function used elsewhere in this
                // package.
                items(archived.sessions, key = ::sessionListItemKey) { session ->
                    Row(
                        Modifier.fillMaxWidth().clickable(onClick = CardOpenExisting({ onOpen(ChatLaunch.existing(it)) }, session))
                            .padding(start = 16.dp, top = 4.dp, bottom = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) gives the text whatever width the two buttons leave, so a
                        // long title is cut with an ellipsis instead of pushing the buttons off
                        // the row.
                        Box(Modifier.weight(1f)) {
                            Column {
                                // A blank title falls back to a localized placeholder.
                                Text(session.title.ifBlank { l10n("未命名会话", "Untitled session") }, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                // SessionSubline draws the line under the title.
                                SessionSubline(session)
                            }
                        }
                        // Restores the session through the view model; if it fails, mutationError
                        // is set.
                        TextButton(onClick = { vm.restore(session) }) { Text(l10n("恢复", "Restore")) }
                        // The delete click handler is built by CardDelete from the view model and
                        // the session.
                        TextButton(onClick = CardDelete(vm, session)) { Text(l10n("删除", "Delete"), color = MaterialTheme.colorScheme.error) }
                    }
                }
            }
        }
    }
    // The dialog is drawn outside the Scaffold and shows whenever mutationError is set. Refresh
    // clears the error first, then reloads the archive.
    mutationError?.let { error ->
        SessionArchiveErrorDialog(error, onDismiss = vm::clearMutationError, onRefresh = { vm.clearMutationError(); vm.openArchived() })
    }
}
