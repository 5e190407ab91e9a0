/*
 * Two bottom sheets collect a project's details and hand the results to the caller's callbacks.
 * Folder browsing goes through the caller's suspend listFolder, which is passed on to
 * FolderPickerScreen. Each sheet keeps its text field and a picking flag in remembered state.
 * While the flag is set, the picker is drawn after the sheet, and a pick or a dismiss clears the
 * flag. The create sheet keeps the picked path as its folder, while the edit sheet passes it
 * straight to onAddFolder.
 */
package com.elderex.client.ui.sessions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elderex.client.data.network.FsEntryDto
import com.elderex.client.data.network.ProjectRowDto
import com.elderex.client.ui.components.folderStrokeIcon
import com.elderex.client.ui.components.thinChevronIcon
import com.elderex.client.ui.localization.l10n

/** A new project: its name and its primary folder, the gateway's default folder unless another is picked. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CreateProjectSheet(
    defaultFolder: String,
    listFolder: suspend (String) -> List<FsEntryDto>,
    onCreate: (name: String, folder: String) -> Unit,
    onDismiss: () -> Unit,
) {
    var name by remember { mutableStateOf("") }
    // Keyed on defaultFolder, so if the caller's default changes, a folder the user already picked
    // is replaced by the new default.
    var folder by remember(defaultFolder) { mutableStateOf(defaultFolder) }
    var picking by remember { mutableStateOf(false) }
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(Modifier.padding(16.dp)) {
            Text(l10n("新建项目", "New project"), style = MaterialTheme.typography.titleMedium)
            OutlinedTextField(name, { name = it }, singleLine = true, label = { Text(l10n("项目名称", "Project name")) })
            FolderRow(folder) { picking = true }
            // Both values go out as typed; only this enabled check ignores whitespace, so " a " is
            // sent with its spaces.
            Button(onClick = { onCreate(name, folder) }, enabled = name.isNotBlank() && folder.isNotBlank()) {
                Icon(Icons.Rounded.Add, null)
                Text(l10n("创建", "Create"))
            }
        }
    }
    // A blank folder starts the picker at "/" rather than at an empty path.
    if (picking) {
        FolderPickerScreen(folder.ifBlank { "/" }, listFolder, onPick = { folder = it; picking = false }, onDismiss = { picking = false })
    }
}

/** Renames a project, adds a folder to it, or deletes it (its sessions and folders stay). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun EditProjectSheet(
    project: ProjectRowDto,
    listFolder: suspend (String) -> List<FsEntryDto>,
    onRename: (String) -> Unit,
    onAddFolder: (String) -> Unit,
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Keyed on project.id, so opening another project resets the field. A new name for the same
    // project keeps whatever was typed.
    var name by remember(project.id) { mutableStateOf(project.name) }
    var picking by remember { mutableStateOf(false) }
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(Modifier.padding(16.dp)) {
            OutlinedTextField(name, { name = it }, singleLine = true, label = { Text(l10n("项目名称", "Project name")) })
            // Clickable only when the name is non-blank and differs from the current one, so
            // renaming to the same name is never sent.
            ListItem(
                headlineContent = { Text(l10n("重命名", "Rename")) },
                leadingContent = { Icon(Icons.Rounded.Edit, null) },
                modifier = Modifier.clickable(enabled = name.isNotBlank() && name != project.name) { onRename(name) },
            )
            // Each folder shows its label when it has one and its path beneath, so an unlabelled
            // folder shows the path twice.
            project.folders.forEach { folder ->
                ListItem(headlineContent = { Text(folder.label ?: folder.path) }, supportingContent = { Text(folder.path) }, leadingContent = {
                    Icon(folderStrokeIcon, null, Modifier.size(24.dp))
                })
            }
            ListItem(
                headlineContent = { Text(l10n("添加文件夹", "Add folder")) },
                leadingContent = { Icon(folderStrokeIcon, null, Modifier.size(24.dp)) },
                modifier = Modifier.clickable { picking = true },
            )
            // onDelete is called directly on tap; the sheet itself asks nothing further.
            ListItem(
                headlineContent = { Text(l10n("删除项目", "Delete project"), color = MaterialTheme.colorScheme.error) },
                leadingContent = { Icon(Icons.Rounded.Delete, null, tint = MaterialTheme.colorScheme.error) },
                modifier = Modifier.clickable(onClick = onDelete),
            )
        }
    }
    if (picking) {
        // Browsing starts at the project's first folder, or "/" for a project without folders. The
        // picker is closed before onAddFolder runs.
        FolderPickerScreen(project.folders.firstOrNull()?.path ?: "/", listFolder, onPick = { picking = false; onAddFolder(it) }, onDismiss = { picking = false })
    }
}

@Composable
private fun FolderRow(folder: String, onChoose: () -> Unit) {
    // An empty folder shows the prompt to choose one in place of a path.
    ListItem(
        headlineContent = { Text(folder.ifBlank { l10n("选择文件夹", "Choose a folder") }) },
        leadingContent = { Icon(folderStrokeIcon, null, Modifier.size(24.dp)) },
        trailingContent = { Icon(thinChevronIcon, null, Modifier.size(20.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant) },
        modifier = Modifier.clickable(onClick = onChoose),
    )
}
