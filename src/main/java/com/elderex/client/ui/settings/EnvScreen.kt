/*
 * Lists the active profile's environment variables from EnvViewModel's state, with a name and
 * value form above them that calls set. Each row shows a value the user revealed if there is one.
 * Otherwise it shows the gateway's redacted value, a bullet mask for a set variable, or a not-set
 * label. Reveal calls vm.reveal, which adds the plain value to state.revealed, and the row then
 * hides its button. The Save and Reveal buttons are disabled while state.loading is true.
 */
package com.elderex.client.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material3.LinearProgressIndicator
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
import com.elderex.client.ui.components.ErrorState
import com.elderex.client.ui.components.HermesTopBar
import com.elderex.client.ui.localization.l10n

/**
 * The active profile's environment variables: each row shows the gateway's redacted value until
 * the user reveals it; the form at the top sets one (a new name adds it).
 */
@Composable
fun EnvScreen(onBack: () -> Unit, vm: EnvViewModel = hiltViewModel()) {
    val state by vm.state.collectAsStateWithLifecycle()
    // rememberSaveable keeps the typed name and value across configuration changes and process
    // recreation.
    var key by rememberSaveable { mutableStateOf("") }
    var value by rememberSaveable { mutableStateOf("") }
    Scaffold(topBar = {
        HermesTopBar(
            title = l10n("环境变量", "Environment variables"),
            subtitle = state.profile.ifBlank { null },
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, l10n("返回", "Back")) } },
        )
    }) { padding ->
        LazyColumn(Modifier.padding(padding).fillMaxSize()) {
            item {
                Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The name is sent as typed and the view model trims it before writing, so "
                    // KEY " and "KEY" set the same variable. A blank name keeps Save disabled.
                    OutlinedTextField(key, { key = it }, Modifier.fillMaxWidth(), label = { Text(l10n("名称", "Name")) }, singleLine = true)
                    // The value is not trimmed here or in set; it is passed through as entered.
                    OutlinedTextField(value, { value = it }, Modifier.fillMaxWidth(), label = { Text(l10n("值", "Value")) }, singleLine = true)
                    // The value is kept after a failed save, so a retry needs no retyping.
                    Button(
                        onClick = { vm.set(key, value).invokeOnCompletion { if (vm.state.value.error == null) value = "" } },
                        enabled = key.isNotBlank() && !state.loading,
                    ) { Text(l10n("保存", "Save")) }
                }
            }
            // The bar shows while any load, set or reveal runs, and it sits above the error and
            // the list.
            if (state.loading) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
            // Retry always reloads the list, even when the failed call was a set or a reveal. Any
            // new call clears the error when it starts.
            state.error?.let { error -> item { ErrorState(error, onRetry = { vm.load() }) } }
            // Sorting by name keeps the row order stable whatever order the map has. The name is
            // the item key, which is unique because map keys are unique.
            items(state.vars.entries.sortedBy { it.key }, key = { it.key }) { (name, dto) ->
                val shown = state.revealed[name]
                ListItem(
                    headlineContent = { Text(name) },
                    supportingContent = {
                        Column {
                            // For a set variable with no redactedValue and nothing revealed, this
                            // shows the bullet mask. A reveal that returns null is stored as "",
                            // which still counts as revealed, so the row shows an empty line.
                            Text(shown ?: dto.redactedValue ?: if (dto.isSet) "••••" else l10n("未设置", "Not set"))
                            dto.description?.let { Text(it) }
                        }
                    },
                    trailingContent = {
                        if (dto.isSet && shown == null) {
                            // After a successful set, the key is removed from revealed, so this
                            // button comes back for that variable.
                            TextButton(onClick = { vm.reveal(name) }, enabled = !state.loading) { Text(l10n("显示", "Reveal")) }
                        }
                    },
                )
                HorizontalDivider()
            }
        }
    }
}
