/*
 * Lists the gateway's profiles from ProfilePickerViewModel.rows, with an error row and a Retry
 * button when the last refresh failed. Tapping a row calls select. Because rows combines the
 * profile list, the active name and the session runtimes, the check mark moves and the running
 * counts update without any reload. The pencil passes the row's name to onEdit.
 */
package com.elderex.client.ui.profiles

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elderex.client.ui.components.HermesTopBar
import com.elderex.client.ui.components.ProfileAvatar
import com.elderex.client.ui.localization.l10n

/**
 * The gateway's profiles: tapping one makes it the active profile (the session list and new
 * sessions follow it); the pencil opens its identity on this device.
 */
@Composable
fun ProfilesScreen(onBack: () -> Unit, onEdit: (String) -> Unit, vm: ProfilePickerViewModel = hiltViewModel()) {
    // Starts as an empty list (the stateIn initial value) until the combined flows first emit.
    val rows by vm.rows.collectAsStateWithLifecycle()
    // Reflects only the latest reload: Retry sets it back to false once a refresh succeeds.
    val failed by vm.loadFailed.collectAsStateWithLifecycle()
    Scaffold(
        topBar = {
            HermesTopBar(
                title = l10n("角色", "Profiles"),
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Back") } },
            )
        },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            // The error row sits above the rows rather than replacing them, so profiles already
            // known stay visible.
            if (failed) {
                item {
                    Row(Modifier.padding(16.dp)) {
                        Text(l10n("无法读取角色", "The profiles couldn't be read"), color = MaterialTheme.colorScheme.error)
                        TextButton(onClick = vm::reload) { Text(l10n("重试", "Retry")) }
                    }
                }
            }
            // Keyed by name, so profile names must be unique, because LazyColumn rejects duplicate
            // keys.
            items(rows, key = { it.name }) { row ->
                ListItem(
                    leadingContent = { ProfileAvatar(row.name, size = 36.dp) },
                    headlineContent = { Text(row.name) },
                    supportingContent = if (row.working > 0) ({ Text(l10n("${row.working} 个会话运行中", "${row.working} running")) }) else null,
                    trailingContent = {
                        Row {
                            // Only the row whose name equals the active profile gets the check
                            // mark.
                            if (row.active) Icon(Icons.Rounded.CheckCircle, "Active", tint = MaterialTheme.colorScheme.primary)
                            // The inner IconButton consumes its own click, so tapping the pencil
                            // opens the editor without also selecting the row.
                            IconButton(onClick = { onEdit(row.name) }) { Icon(Icons.Rounded.Edit, l10n("编辑", "Edit")) }
                        }
                    },
                    modifier = Modifier.clickable { vm.select(row.name) },
                )
            }
        }
    }
}
