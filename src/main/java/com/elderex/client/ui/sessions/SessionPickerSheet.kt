package com.elderex.client.ui.sessions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elderex.client.domain.Session
import com.elderex.client.ui.components.RunSpinner
import com.elderex.client.ui.components.SheetCloseHandle
import com.elderex.client.ui.components.hermesSheetState
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.l10n
import com.elderex.client.ui.localization.localizedMessage

/**
 * Picks other chats to attach to the chat [excludeId] as Markdown transcripts; [onPick] gets them
 * in the order they were ticked. While [busy] (their transcripts on the way) the pick waits.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SessionPickerSheet(excludeId: String?, busy: Boolean, onPick: (List<Session>) -> Unit, onDismiss: () -> Unit, vm: SessionPickerViewModel = hiltViewModel()) {
    val language = LocalAppLanguage.current
    val candidates by vm.candidates.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    var picked by remember { mutableStateOf(listOf<Session>()) }
    LaunchedEffect(excludeId) { vm.load(excludeId) }
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = hermesSheetState(), dragHandle = { SheetCloseHandle(onDismiss) }) {
        Text(l10n("附加会话记录", "Attach chats"), Modifier.padding(horizontal = 16.dp), style = MaterialTheme.typography.titleMedium)
        error?.let { Text(it.localizedMessage(language), Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error) }
        if (candidates == null || busy) RunSpinner(24.dp, l10n("加载中", "Loading"), Modifier.padding(16.dp))
        LazyColumn(Modifier.weight(1f, fill = false)) {
            items(candidates.orEmpty(), key = { it.id }) { session ->
                val checked = picked.any { it.id == session.id }
                val toggle = { picked = if (checked) picked.filterNot { it.id == session.id } else picked + session }
                ListItem(
                    headlineContent = { Text(session.title.ifBlank { l10n("未命名会话", "Untitled chat") }) },
                    supportingContent = session.model?.let { { Text(it) } },
                    trailingContent = { Checkbox(checked = checked, onCheckedChange = { toggle() }) },
                    modifier = Modifier.clickable { toggle() },
                )
            }
        }
        Button(onClick = { onPick(picked) }, enabled = picked.isNotEmpty() && !busy, modifier = Modifier.padding(16.dp)) {
            Text(l10n("附加 ${picked.size} 个", "Attach ${picked.size}"))
        }
    }
}
