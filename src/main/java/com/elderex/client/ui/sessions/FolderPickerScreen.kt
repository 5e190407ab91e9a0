/*
 * A full-screen dialog that browses folders through the caller's listFolder, starting at start.
 * path is the only navigation state. Changing it, either by going Up or by tapping an entry,
 * restarts the listing effect, which either replaces entries or sets failed. "Use this folder"
 * hands the current path to onPick and does not call onDismiss.
 */
package com.elderex.client.ui.sessions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowUpward
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.elderex.client.data.network.FsEntryDto
import com.elderex.client.ui.components.folderStrokeIcon
import com.elderex.client.ui.components.thinChevronIcon
import kotlinx.coroutines.CancellationException
import com.elderex.client.ui.localization.l10n

/** Browses the gateway machine's folders from [start]: up, into a folder, or pick the one shown. */
@Composable
internal fun FolderPickerScreen(
    start: String,
    listFolder: suspend (String) -> List<FsEntryDto>,
    onPick: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // remember has no key, so a later change to start is ignored while the dialog stays composed.
    var path by remember { mutableStateOf(start) }
    // Keeps the previous folder's entries until the new listing returns, since they are replaced
    // only when listFolder finishes.
    var entries by remember { mutableStateOf<List<FsEntryDto>>(emptyList()) }
    var failed by remember { mutableStateOf(false) }
    // A new path cancels the listing still running, so a slow reply for the old folder can't
    // overwrite the new one.
    LaunchedEffect(path) {
        // Cleared before each listing, so the error from one folder doesn't carry over to the
        // next.
        failed = false
        entries = try {
            listFolder(path)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that leaving a folder isn't reported as a read failure.
            throw e
        } catch (_: Exception) {
            // Any other failure shows the error and an empty list.
            failed = true
            emptyList()
        }
    }
    // usePlatformDefaultWidth = false lets the Surface fill the whole screen instead of the
    // dialog's default width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize()) {
            Column {
                Text(path, Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)
                // Up is hidden only when the path is exactly "/". For example, "/home/user/" goes
                // up to "/home", and "/home" goes up to "/" because the empty result falls back to
                // "/".
                if (path != "/") {
                    ListItem(
                        headlineContent = { Text(l10n("上一级", "Up")) },
                        leadingContent = { Icon(Icons.Rounded.ArrowUpward, null, Modifier.size(24.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant) },
                        modifier = Modifier.clickable { path = path.trimEnd('/').substringBeforeLast('/').ifEmpty { "/" } },
                    )
                }
                // The error replaces nothing: the list below is simply empty after a failure.
                if (failed) Text(l10n("无法读取这个文件夹。", "This folder can't be read."), Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
                // weight(1f) lets the list take the space that is left, so the two buttons below
                // stay on screen.
                LazyColumn(Modifier.weight(1f)) {
                    // Tapping an entry moves to the path the gateway returned for it, not to a
                    // path built from its name.
                    items(entries, key = { it.path }) { entry ->
                        ListItem(
                            headlineContent = { Text(entry.name) },
                            leadingContent = { Icon(folderStrokeIcon, null, Modifier.size(24.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant) },
                            trailingContent = { Icon(thinChevronIcon, null, Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant) },
                            modifier = Modifier.clickable { path = entry.path },
                        )
                    }
                }
                // Only dismisses; no path is reported.
                TextButton(onClick = onDismiss, modifier = Modifier.padding(8.dp)) { Text(l10n("取消", "Cancel")) }
                // Picks the folder shown now, even while its listing is still loading or has
                // failed.
                TextButton(onClick = { onPick(path) }, modifier = Modifier.padding(8.dp)) { Text(l10n("选择这个文件夹", "Use this folder")) }
            }
        }
    }
}
