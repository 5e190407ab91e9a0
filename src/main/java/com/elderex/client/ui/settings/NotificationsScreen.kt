/*
 * Draws a master notifications switch followed by four category switches, all fed from
 * NotificationsViewModel.prefs. Each tap becomes a transform that changes one field, and vm.update
 * hands it to the settings store. The screen holds no state of its own and redraws when the flow
 * emits. While the master switch is off, the category rows are disabled but not cleared.
 */
package com.elderex.client.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elderex.client.notifications.NotificationPrefs
import com.elderex.client.ui.components.HermesTopBar
import com.elderex.client.ui.localization.l10n

/** Notifications on or off, and which kinds of run news notify while they are on. */
@Composable
fun NotificationsScreen(onBack: () -> Unit, vm: NotificationsViewModel = hiltViewModel()) {
    // Until the store emits, the default NotificationPrefs() is shown.
    val prefs by vm.prefs.collectAsStateWithLifecycle()
    Scaffold(topBar = {
        HermesTopBar(
            title = l10n("通知", "Notifications"),
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, l10n("返回", "Back")) } },
        )
    }) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // The master row is always enabled. The lambda copies the prefs that update passes in,
            // not the prefs captured on screen, so a change stored in the meantime is kept.
            Toggle(l10n("接收通知", "Receive notifications"), prefs.enabled, true) { on -> vm.update { it.copy(enabled = on) } }
            HorizontalDivider()
            // The categories keep their choice while notifications are off; they only apply when on.
            Toggle(l10n("需要批准", "Approvals"), prefs.approvals, prefs.enabled) { on -> vm.update { it.copy(approvals = on) } }
            Toggle(l10n("运行完成", "Run finished"), prefs.runFinished, prefs.enabled) { on -> vm.update { it.copy(runFinished = on) } }
            Toggle(l10n("运行失败", "Run failed"), prefs.runFailed, prefs.enabled) { on -> vm.update { it.copy(runFailed = on) } }
            // Each category writes only its own field and leaves enabled and the other categories
            // as the store holds them.
            Toggle(l10n("运行进度", "Run progress"), prefs.runProgress, prefs.enabled) { on -> vm.update { it.copy(runProgress = on) } }
        }
    }
}

/**
 * This row is shared by all five switches. enabled = false greys the Switch and also blocks the
 * row's toggleable, so a disabled category cannot be changed by a tap anywhere on the row.
 */
@Composable
private fun Toggle(label: String, checked: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row is the switch, so a tap on the label toggles it too.
    ListItem(
        headlineContent = { Text(label) },
        trailingContent = { Switch(checked = checked, onCheckedChange = null, enabled = enabled) },
        modifier = Modifier.toggleable(checked, enabled = enabled, role = Role.Switch, onValueChange = onChange),
    )
}
