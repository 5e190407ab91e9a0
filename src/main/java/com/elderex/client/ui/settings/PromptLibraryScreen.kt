/*
 * Lists the saved prompts from PromptLibraryViewModel under a single form that both adds and edits
 * them. The form lives in three saveable fields: editing holds the id of the prompt being changed,
 * or null for a new one, and title and body hold the text. Tapping a row copies its values into
 * the form. Save passes editing to vm.save, which makes up a fresh UUID when it is null and
 * otherwise reuses that id. The form then returns to add mode. Delete goes straight to the view
 * model and leaves the form alone.
 */
package com.elderex.client.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elderex.client.ui.components.HermesTopBar
import com.elderex.client.ui.localization.l10n

/** Saved prompts: the form adds one, or edits the row tapped; each row can be deleted. */
@Composable
fun PromptLibraryScreen(onBack: () -> Unit, vm: PromptLibraryViewModel = hiltViewModel()) {
    // The view model's flow starts as an empty list until the store's first value arrives, so the
    // list can briefly show no rows. Collection pauses while the lifecycle is below started.
    val prompts by vm.prompts.collectAsStateWithLifecycle()
    // rememberSaveable keeps the edit target across configuration changes and process recreation,
    // so rotating mid-edit still saves to the same id instead of adding a copy.
    var editing by rememberSaveable { mutableStateOf<String?>(null) }
    var title by rememberSaveable { mutableStateOf("") }
    var body by rememberSaveable { mutableStateOf("") }
    Scaffold(topBar = {
        HermesTopBar(
            title = l10n("提示词库", "Prompt library"),
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, l10n("返回", "Back")) } },
        )
    }) { padding ->
        LazyColumn(Modifier.padding(padding).fillMaxSize()) {
            // The form is the first lazy item, so it scrolls away with the list rather than
            // staying pinned at the top.
            item {
                Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(title, { title = it }, Modifier.fillMaxWidth(), label = { Text(l10n("标题", "Title")) }, singleLine = true)
                    OutlinedTextField(body, { body = it }, Modifier.fillMaxWidth(), label = { Text(l10n("内容", "Prompt")) }, minLines = 3)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The fields are cleared right after vm.save returns, which is before the
                        // launched store write finishes. Save stays disabled while either field is
                        // blank or only whitespace, and the view model trims the title but not the
                        // body.
                        Button(onClick = {
                            vm.save(editing, title, body)
                            editing = null; title = ""; body = ""
                        }, enabled = title.isNotBlank() && body.isNotBlank()) { Text(l10n("保存", "Save")) }
                        // Cancel appears only while a row is being edited. It drops the edit and
                        // the typed text together.
                        if (editing != null) {
                            TextButton(onClick = { editing = null; title = ""; body = "" }) { Text(l10n("取消", "Cancel")) }
                        }
                    }
                }
            }
            // Keying rows by prompt id keeps each row's item state with its prompt when prompts
            // are added, removed or reordered.
            items(prompts, key = { it.id }) { prompt ->
                ListItem(
                    headlineContent = { Text(prompt.title) },
                    supportingContent = { Text(prompt.body, maxLines = 2) },
                    trailingContent = { TextButton(onClick = { vm.delete(prompt.id) }) { Text(l10n("删除", "Delete")) } },
                    modifier = Modifier.clickable { editing = prompt.id; title = prompt.title; body = prompt.body },
                )
                HorizontalDivider()
            }
        }
    }
}
