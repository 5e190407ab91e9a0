package com.elderex.client.ui.sessions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elderex.client.ui.chat.ChatLaunch
import com.elderex.client.ui.components.HermesTopBar
import com.elderex.client.ui.localization.l10n

/** Finds sessions by title, active and archived; with no query it offers the recent searches. */
@Composable
fun SearchScreen(
    onBack: () -> Unit,
    onOpen: (ChatLaunch) -> Unit,
    vm: SearchViewModel = hiltViewModel(),
) {
    val query by vm.query.collectAsStateWithLifecycle()
    val results by vm.results.collectAsStateWithLifecycle()
    val recent by vm.recent.collectAsStateWithLifecycle()
    val failed by vm.failed.collectAsStateWithLifecycle()
    Scaffold(
        topBar = {
            HermesTopBar(
                title = l10n("搜索", "Search"),
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, l10n("返回", "Back")) } },
            )
        },
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            OutlinedTextField(
                value = query,
                onValueChange = vm::onQueryChange,
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                singleLine = true,
                label = { Text(l10n("搜索会话标题", "Search session titles")) },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { vm.submit() }),
            )
            if (failed) Text(l10n("无法读取会话。", "Sessions could not be read."), Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
            LazyColumn(Modifier.weight(1f)) {
                if (query.isBlank()) {
                    if (recent.isNotEmpty()) {
                        item(key = "recent") {
                            TextButton(onClick = vm::clearRecent, Modifier.padding(horizontal = 8.dp)) { Text(l10n("清除最近搜索", "Clear recent searches")) }
                        }
                    }
                    items(recent, key = { "r-$it" }) { text ->
                        ListItem(headlineContent = { Text(text) }, modifier = Modifier.clickable { vm.submit(text) })
                    }
                } else {
                    if (results.isEmpty()) {
                        item(key = "none") { Text(l10n("没有匹配的会话。", "No matching sessions."), Modifier.padding(16.dp)) }
                    }
                    items(results, key = { sessionListItemKey(it.session) }) { match ->
                        ListItem(
                            headlineContent = { Text(match.session.title) },
                            supportingContent = { SessionSubline(match.session) },
                            trailingContent = if (match.archived) {
                                { Text(l10n("已归档", "Archived"), style = MaterialTheme.typography.labelSmall) }
                            } else null,
                            modifier = Modifier.clickable {
                                vm.submit()
                                onOpen(ChatLaunch.existing(match.session))
                            },
                        )
                    }
                }
            }
        }
    }
}
