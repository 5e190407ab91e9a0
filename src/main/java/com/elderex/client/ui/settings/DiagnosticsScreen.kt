/*
 * Renders one row whose switch state comes from the view model's debug-logging flow and whose taps
 * go back through setDebugLogging. The screen keeps no state of its own. A tap shows the new
 * position only after the view model's write reaches the settings store and the flow emits again.
 * The back arrow only calls onBack.
 */
package com.elderex.client.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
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
import com.elderex.client.ui.components.HermesTopBar
import com.elderex.client.ui.localization.l10n

/** The debug-logging switch; release builds log only once it is on. */
@Composable
fun DiagnosticsScreen(onBack: () -> Unit, vm: DiagnosticsViewModel = hiltViewModel()) {
    // Collection pauses while the screen is below STARTED. Until the store's first value arrives,
    // the view model's initial false is shown.
    val on by vm.debugLogging.collectAsStateWithLifecycle()
    Scaffold(topBar = {
        HermesTopBar(
            title = l10n("诊断", "Diagnostics"),
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, l10n("返回", "Back")) } },
        )
    }) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // The row's toggleable modifier takes the clicks and carries the Switch role. The
            // Switch has onCheckedChange null, so it takes no clicks of its own and the row is one
            // control.
            ListItem(
                headlineContent = { Text(l10n("调试日志", "Debug logging")) },
                supportingContent = { Text(l10n("将诊断信息写入系统日志", "Writes diagnostics to the system log")) },
                trailingContent = { Switch(checked = on, onCheckedChange = null) },
                modifier = Modifier.toggleable(on, role = Role.Switch, onValueChange = vm::setDebugLogging),
            )
        }
    }
}
