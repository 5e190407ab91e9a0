/*
 * Draws the direct-gateway setup form from SetupViewModel's state and reports success upward by
 * watching a save counter. Each field writes back through the view model, which trims the address
 * and token and clears any earlier result. A parsable pasted pairing JSON fills both fields.
 * Connect runs the view model's probe. The result text, the spinner and the button's enabled state
 * all follow the busy, result and refused flags the probe sets.
 */
package com.elderex.client.ui.setup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Key
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elderex.client.ui.localization.l10n

/**
 * The setup page of a gateway reached directly: its address and App Token, or a pasted pairing
 * JSON that holds both. [onConfigured] hands a saved configuration to the startup; [problem] is the
 * code of the failure that asked for this repair, when there was one.
 */
@Composable
internal fun SetupScreen(viewModel: SetupViewModel, problem: String?, onConfigured: () -> Unit) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // saves holds the counter as it was on first composition, so a count carried in from an
    // earlier save is not mistaken for a new one.
    val saves = remember { state.saved }
    // The effect re-runs whenever the counter changes. With saves at 0, one successful connect
    // raises saved to 1 and calls onConfigured once. A failed probe leaves the counter unchanged.
    LaunchedEffect(state.saved) {
        if (state.saved > saves) onConfigured()
    }
    Surface(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).imePadding().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(l10n("连接网关", "Connect to your gateway"), style = MaterialTheme.typography.headlineSmall)
            // The failure code is embedded as is, so a repair always names what sent the user
            // here.
            problem?.let { Text(l10n("当前连接无法使用（$it）", "The current connection can't be used ($it)"), style = MaterialTheme.typography.bodySmall) }
            // The field keeps the text exactly as pasted, while the view model parses a trimmed
            // copy. It is flagged only when non-blank and unparseable, so clearing the field also
            // clears the error.
            OutlinedTextField(
                value = state.pairing,
                onValueChange = viewModel::onPairingChange,
                label = { Text(l10n("粘贴配对 JSON", "Paste the pairing JSON")) },
                isError = state.pairingInvalid,
                supportingText = if (state.pairingInvalid) ({ Text(l10n("无法识别的配对信息", "This is not a pairing payload")) }) else null,
                modifier = Modifier.fillMaxWidth().testTag("setup-pairing"),
            )
            OutlinedTextField(
                value = state.url,
                onValueChange = viewModel::onUrlChange,
                label = { Text(l10n("网关地址", "Gateway address")) },
                leadingIcon = { Icon(Icons.Rounded.Link, contentDescription = null) },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                modifier = Modifier.fillMaxWidth().testTag("setup-url"),
            )
            // The token is masked only on screen; state holds the trimmed text.
            OutlinedTextField(
                value = state.token,
                onValueChange = viewModel::onTokenChange,
                label = { Text("App Token") },
                leadingIcon = { Icon(Icons.Rounded.Key, contentDescription = null) },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth().testTag("setup-token"),
            )
            // Only CONNECTED is drawn in the primary colour. Every other message, a refusal
            // included, uses the error colour.
            resultText(state)?.let { Text(it, color = if (state.result == SetupResult.CONNECTED) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error, modifier = Modifier.testTag("setup-result")) }
            if (state.busy) CircularProgressIndicator()
            Button(onClick = { viewModel.connect() }, enabled = !state.busy && state.url.isNotBlank(), modifier = Modifier.fillMaxWidth()) {
                Text(l10n("连接", "Connect"))
            }
        }
    }
}

/**
 * refused is checked first because an Unauthorized probe sets it while leaving result null. With
 * neither flag nor result set, the function returns null and no line is drawn.
 */
@Composable
private fun resultText(state: SetupUiState): String? = when {
    state.refused -> l10n("网关拒绝了此 App Token", "The gateway refused this App Token")
    state.result == SetupResult.CONNECTED -> l10n("已连接", "Connected")
    state.result == SetupResult.UNREACHABLE -> l10n("无法访问此地址的网关", "No gateway answers at this address")
    state.result == SetupResult.INVALID_URL -> l10n("地址无效，需以 http:// 或 https:// 开头", "The address must start with http:// or https://")
    else -> null
}
