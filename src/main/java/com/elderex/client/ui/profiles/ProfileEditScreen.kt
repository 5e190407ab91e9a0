/*
 * Renders the identity editor for one profile from ProfileEditViewModel's state: an avatar
 * preview, a photo picker button, a display-name field and a save button. Data moves one way. The
 * collected state drives every control, and each control calls back into the view model
 * (importPhoto, onDisplayNameChange, save), which updates that state and recomposes the page.
 */
package com.elderex.client.ui.profiles

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elderex.client.data.repository.ProfileIdentity
import com.elderex.client.ui.components.HermesTopBar
import com.elderex.client.ui.components.ProfileAvatar
import com.elderex.client.ui.localization.l10n

/** One profile's identity on this device: the name it shows under and its photo. */
@Composable
fun ProfileEditScreen(onBack: () -> Unit, vm: ProfileEditViewModel = hiltViewModel()) {
    // The state is collected only while the lifecycle is at least started, so the page always
    // draws the view model's latest copy.
    val state by vm.state.collectAsStateWithLifecycle()
    // The launcher is registered during composition, not in the click handler. The result is null
    // when the user backs out of the picker, and then importPhoto is never called.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let(vm::importPhoto)
    }
    Scaffold(
        topBar = {
            HermesTopBar(
                title = state.profile,
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Back") } },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The preview shows the edits in progress, not the stored identity. A blank name is
            // passed as null, and avatarFile changes as soon as an import succeeds.
            ProfileAvatar(
                state.profile,
                size = 96.dp,
                identity = ProfileIdentity(displayName = state.displayName.ifBlank { null }, avatarFile = state.avatarFile),
            )
            // Disabled while busy, so a second import can't start before the first ends;
            // importPhoto clears busy on both success and failure.
            OutlinedButton(
                onClick = { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                enabled = !state.busy,
            ) { Text(l10n("选择照片", "Choose a photo")) }
            // importFailed is reset at the start of each import, so this message stays until the
            // next photo is chosen.
            if (state.importFailed) Text(l10n("无法导入此照片", "This photo couldn't be imported"), color = MaterialTheme.colorScheme.error)
            // Each keystroke also resets saved to false, so the button goes back to reading Save
            // after any edit. The placeholder shows the profile name, which is what a blank name
            // falls back to on save.
            OutlinedTextField(
                value = state.displayName,
                onValueChange = vm::onDisplayNameChange,
                label = { Text(l10n("显示名称", "Display name")) },
                placeholder = { Text(state.profile) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("profile-display-name"),
            )
            // Save isn't disabled while an import runs; it trims the name and stores null when the
            // result is empty.
            Button(onClick = vm::save, modifier = Modifier.fillMaxWidth()) {
                // saved turns true only after the store update returns.
                Text(if (state.saved) l10n("已保存", "Saved") else l10n("保存", "Save"))
            }
        }
    }
}
