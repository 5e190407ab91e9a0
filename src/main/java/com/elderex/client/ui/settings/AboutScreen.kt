/*
 * Shows an About screen listing the client app's version and the gateway's version, with each
 * label picked in Chinese or English from the current app language. The app version comes from the
 * package manager, and the gateway version is loaded from the settings view model after the first
 * frame. The back icon calls onBack.
 */
package com.elderex.client.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.elderex.client.ui.components.HermesTopBar
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized

@Composable
fun AboutScreen(onBack: () -> Unit, vm: SettingsViewModel = hiltViewModel()) {
    val context = LocalContext.current
    val appLanguage = LocalAppLanguage.current
    // Keyed on context, so the package lookup runs again only when the context changes; a failed
    // lookup or a null versionName falls back to a dash.
    val appVersion = remember(context) {
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: "—"
    }
    // Starts as null and is set once vm.gatewayVersion() returns; the row below shows an ellipsis
    // until then, or if the result itself is null.
    val gatewayVersion by produceState<String?>(null) { value = vm.gatewayVersion() }

    Scaffold(topBar = {
        HermesTopBar(title = localized(appLanguage, "关于", "About"), navigationIcon = {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, localized(appLanguage, "返回", "Back")) }
        })
    }) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            ListItem(
                headlineContent = { Text("Hermes Workspace Client") },
                supportingContent = { Text(localized(appLanguage, "版本 $appVersion", "Version $appVersion")) },
            )
            HorizontalDivider()
            ListItem(
                headlineContent = { Text("Hermes Agent (Gateway)") },
                supportingContent = { Text(localized(appLanguage, "版本 ${gatewayVersion ?: "…"}", "Version ${gatewayVersion ?: "…"}")) },
            )
        }
    }
}
