/*
 * Renders a management menu screen with a top bar and two clickable list entries separated by a
 * divider. Tapping the bar's menu icon calls onMenu, and tapping an entry passes that entry's
 * fixed route string to onNavigate, so the caller decides where each route leads. Every label is
 * picked by l10n from a Chinese and English pair.
 */
package com.elderex.client.ui.management

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.elderex.client.ui.components.HermesTopBar
import com.elderex.client.ui.localization.l10n

/**
 * onNavigate defaults to a no-op, so if it is left out, tapping either entry does nothing.
 */
@Composable
fun ManagementScreen(
    onMenu: () -> Unit,
    onNavigate: (String) -> Unit = {}
) {
    // The Column applies the Scaffold's pad, which keeps the entries from sitting under the top
    // bar.
    Scaffold(
        topBar = {
            HermesTopBar(
                title = l10n("管理", "Management"),
                navigationIcon = {
                    IconButton(onClick = onMenu) {
                        Icon(Icons.Default.Menu, contentDescription = "抽屉")
                    }
                }
            )
        }
    ) { pad ->
        Column(
            Modifier
                .padding(pad)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Tapping sends "session_admin", and the caller must map that exact string to a
            // destination.
            ListItem(
                headlineContent = { Text(l10n("会话管理", "Session management")) },
                supportingContent = { Text(l10n("查看和管理会话", "View and manage sessions")) },
                modifier = Modifier.clickable { onNavigate("session_admin") }
            )
            HorizontalDivider()
            // Tapping sends "agents_tools", and renaming it requires a matching change wherever
            // onNavigate resolves routes.
            ListItem(
                headlineContent = { Text(l10n("智能体与工具", "Agents & tools")) },
                supportingContent = { Text(l10n("配置智能体和工具", "Configure agents and tools")) },
                modifier = Modifier.clickable { onNavigate("agents_tools") }
            )
        }
    }
}
