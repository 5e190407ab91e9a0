package com.elderex.client.ui.sessions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elderex.client.data.network.ProjectRowDto
import com.elderex.client.data.repository.projectOf
import com.elderex.client.domain.Session
import com.elderex.client.ui.components.folderStrokeIcon
import com.elderex.client.ui.localization.l10n

/** Picks the project to move [session] into; its current project carries a check and is not offered. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ProjectPickerSheet(
    session: Session,
    projects: List<ProjectRowDto>,
    onPick: (ProjectRowDto) -> Unit,
    onDismiss: () -> Unit,
) {
    val current = projectOf(session, projects)?.id
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(Modifier.padding(bottom = 24.dp)) {
            Text(l10n("移到项目", "Move to project"), Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)
            if (projects.isEmpty()) {
                Text(
                    l10n("还没有项目。", "No projects yet."),
                    Modifier.padding(16.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            projects.forEach { project ->
                val isCurrent = project.id == current
                ListItem(
                    headlineContent = { Text(project.name) },
                    supportingContent = project.folders.firstOrNull()?.let { { Text(it.path) } },
                    leadingContent = { Icon(folderStrokeIcon, null) },
                    trailingContent = if (isCurrent) {
                        { Icon(Icons.Rounded.Check, l10n("当前项目", "Current project"), tint = MaterialTheme.colorScheme.primary) }
                    } else null,
                    modifier = if (isCurrent) Modifier else Modifier.clickable { onPick(project) },
                )
            }
        }
    }
}
