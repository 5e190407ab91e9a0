/*
 * Builds the settings list: a scrolling column of title-and-subtitle rows, each with a divider.
 * Most rows hand a fixed route name to onNavigate. The split-view row instead flips a preference
 * in place through the view model. Two rows read live state from SettingsViewModel: the language
 * row shows the stored choice, and the split row shows whether the workspace mode is AUTO. All
 * other subtitles are fixed text.
 */
package com.elderex.client.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elderex.client.ui.components.HermesTopBar
import com.elderex.client.ui.localization.LanguagePreference
import com.elderex.client.ui.localization.l10n
import com.elderex.client.ui.workspace.WorkspaceMode

/**
 * The settings page, a drawer destination: one row per settings page, each opening its route
 * through [onNavigate] (the host maps the route names).
 */
@Composable
fun SettingsScreen(onMenu: () -> Unit, onNavigate: (String) -> Unit, vm: SettingsViewModel = hiltViewModel()) {
    // The view model seeds this flow with SYSTEM before the store is read, so the row can briefly
    // read Follow system before it switches to the saved choice.
    val language by vm.languagePreference.collectAsStateWithLifecycle()
    // The split row's subtitle changes only when this flow reports a new mode, not at the moment
    // of the tap.
    val workspace by vm.workspacePreference.collectAsStateWithLifecycle()
    Scaffold(topBar = {
        HermesTopBar(
            title = l10n("设置", "Settings"),
            navigationIcon = { IconButton(onClick = onMenu) { Icon(Icons.Default.Menu, l10n("菜单", "Menu")) } },
        )
    }) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState())) {
            SettingsRow(
                l10n("语言", "Language"),
                // Language names stay in their own script, as on the language page.
                when (language) {
                    // The when is an expression over LanguagePreference, so it must cover every
                    // value. A new value will not compile here until it gets a label.
                    LanguagePreference.SYSTEM -> l10n("跟随系统", "Follow system")
                    LanguagePreference.ZH -> "简体中文"
                    LanguagePreference.EN -> "English"
                },
            ) { onNavigate("language") }
            // Each tap calls toggleSplit, which turns AUTO into SINGLE and any other mode into
            // AUTO. The subtitle reads Off for every mode but AUTO.
            SettingsRow(
                l10n("分栏", "Split view"),
                if (workspace.mode == WorkspaceMode.AUTO) l10n("宽屏时列表与对话并排", "List beside the chat on wide screens") else l10n("关闭", "Off"),
            ) { vm.toggleSplit() }
            // Route strings are plain text, so a name the host does not map is not caught by the
            // compiler.
            SettingsRow(l10n("环境变量", "Environment variables"), l10n("当前配置的变量", "Variables of the current profile")) {
                onNavigate("env")
            }
            SettingsRow(l10n("通知", "Notifications"), l10n("运行完成、失败与批准", "Runs finished or failed, approvals")) {
                onNavigate("notifications")
            }
            SettingsRow(l10n("提示词库", "Prompt library"), l10n("保存的提示词", "Saved prompts")) { onNavigate("prompts") }
            SettingsRow(l10n("视频缓存", "Video cache"), l10n("已用空间与上限", "Storage used and limit")) { onNavigate("video_cache") }
            SettingsRow(l10n("诊断", "Diagnostics"), l10n("调试日志", "Debug logging")) { onNavigate("diagnostics") }
            SettingsRow(l10n("关于", "About"), l10n("客户端与网关版本", "Client and gateway versions")) { onNavigate("about") }
        }
    }
}

/**
 * Each row is clickable across its full width and is followed by a divider, the last row included.
 */
@Composable
private fun SettingsRow(title: String, subtitle: String, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = { Text(subtitle) },
        modifier = Modifier.clickable(onClick = onClick),
    )
    HorizontalDivider()
}
