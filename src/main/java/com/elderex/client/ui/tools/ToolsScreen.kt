/*
 * Shows the toolsets from ToolsViewModel as a list, one row per toolset with a switch. An error
 * takes precedence over loading, and loading over the list. Tapping a row asks the view model to
 * change that toolset, and the switch changes only when the view model's state does. One-off
 * messages appear in a snackbar and are then cleared from the state.
 */
package com.elderex.client.ui.tools

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elderex.client.ui.components.ErrorState
import com.elderex.client.ui.components.HermesTopBar
import com.elderex.client.ui.components.LoadingState
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.l10n

/** Agents & tools (ManagementScreen's "agents_tools" row): each toolset with its tools and switch. */
@Composable
fun ToolsScreen(onBack: () -> Unit, vm: ToolsViewModel = hiltViewModel()) {
    val state by vm.state.collectAsStateWithLifecycle()
    val snack = remember { SnackbarHostState() }
    // The message is resolved in the current app language, so it is re-resolved if the language
    // changes.
    val msg = state.message?.resolve(LocalAppLanguage.current)
    // The effect is keyed on the text: it suspends until the snackbar is dismissed and then clears
    // the message. A language change restarts it with the new text, and a message arriving again
    // after clearing is shown again.
    LaunchedEffect(msg) { msg?.let { snack.showSnackbar(it); vm.clearMessage() } }
    Scaffold(
        topBar = {
            HermesTopBar(
                title = l10n("智能体与工具", "Agents & tools"),
                navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, l10n("返回", "Back")) } },
            )
        },
        snackbarHost = { SnackbarHost(snack) },
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            // Copying the error to a local value lets the smart cast to non-null work through the
            // delegated state.
            val error = state.error
            when {
                // Retrying calls load, which clears the error and sets loading again.
                error != null -> ErrorState(error, onRetry = vm::load)
                state.loading -> LoadingState()
                else -> LazyColumn {
                    // Keys are toolset names, so names must be unique within the list, since
                    // LazyColumn rejects duplicate keys.
                    items(state.toolsets, key = { it.name }) { set ->
                        ListItem(
                            headlineContent = { Text(set.label ?: set.name) },
                            supportingContent = { Text((listOfNotNull(set.description) + set.tools.joinToString(", ")).joinToString("\n")) },
                            trailingContent = { Switch(set.enabled, onCheckedChange = null) },
                            // The whole row switches, so its label is what a screen reader announces.
                            modifier = Modifier.toggleable(set.enabled, role = Role.Switch) { vm.setEnabled(set.name, it) },
                        )
                    }
                }
            }
        }
    }
}
