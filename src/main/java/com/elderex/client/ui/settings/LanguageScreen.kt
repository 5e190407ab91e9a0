/*
 * Shows a settings screen where the user picks the app language: follow the system, Simplified
 * Chinese or English. The view model's language preference flow supplies the current choice, which
 * is handed to each row. Tapping a row passes that row's value to setAppLanguage, and the radio
 * marks redraw when the flow emits the new preference.
 */
package com.elderex.client.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elderex.client.ui.components.HermesTopBar
import com.elderex.client.ui.localization.LanguagePreference
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized

@Composable
fun LanguageScreen(
    onBack: () -> Unit,
    vm: SettingsViewModel = hiltViewModel()
) {
    // Collection pauses while the screen's lifecycle is below STARTED, so changes made elsewhere
    // show up once the screen is visible again.
    val selected by vm.languagePreference.collectAsStateWithLifecycle()
    // The title and the labels follow the language in effect. This is read apart from selected,
    // which may hold SYSTEM rather than a concrete language.
    val language = LocalAppLanguage.current

    Scaffold(
        topBar = {
            HermesTopBar(title = language.localized("语言", "Language"), navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Rounded.ArrowBack, language.localized("返回", "Back"))
                }
            })
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            LanguageRow(
                label = language.localized("跟随系统", "Follow system"),
                value = LanguagePreference.SYSTEM,
                selected = selected,
                onSelect = vm::setAppLanguage
            )
            // Language names stay fixed in their own script, so each one is readable whatever
            // language is active. Only the system row is translated.
            LanguageRow(
                label = "简体中文",
                value = LanguagePreference.ZH,
                selected = selected,
                onSelect = vm::setAppLanguage
            )
            LanguageRow(
                label = "English",
                value = LanguagePreference.EN,
                selected = selected,
                onSelect = vm::setAppLanguage
            )
        }
    }
}

@Composable
private fun LanguageRow(label: String, value: LanguagePreference, selected: LanguagePreference, onSelect: (LanguagePreference) -> Unit) {
    // The whole row takes the tap, and the RadioButton has no click handler of its own. The button
    // only shows whether this row's value equals selected.
    ListItem(
        headlineContent = { Text(label) },
        modifier = Modifier.clickable { onSelect(value) },
        trailingContent = { RadioButton(selected = selected == value, onClick = null) }
    )
}
