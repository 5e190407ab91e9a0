/*
 * Renders the startup overlay from StartupViewModel's state in one of three forms. Nothing is
 * drawn once the state is hidden. A setup or sign-in page is drawn when a repair is required.
 * Otherwise a branded card shows a progress bar while loading, or an error with retry and
 * change-connection actions on failure. A repair page reports a saved configuration through
 * onConfigurationSaved. onRetry and onRepair are passed through unchanged for the host to handle.
 */
package com.elderex.client.ui.startup

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elderex.client.ui.account.SignInScreen
import com.elderex.client.ui.setup.SetupScreen
import com.elderex.client.ui.setup.SetupViewModel
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elderex.client.R
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized
import com.elderex.client.ui.localization.localizedMessage

/**
 * The startup overlay: drawn over the navigation host until the attempt ends hidden, so the
 * first frame already matches the window background.
 */
@Composable
internal fun StartupScreen(
    viewModel: StartupViewModel,
    onRetry: () -> Unit,
    onConfigurationSaved: () -> Unit,
    onRepair: () -> Unit,
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // A delegated property cannot be smart-cast, so the state is copied into a local to let the is
    // checks below narrow it.
    val current = state
    if (current is StartupUiState.Hidden) return
    // A repair is a setup: the sign-in page for an account, the setup page for a gateway reached directly.
    if (current is StartupUiState.RepairRequired) {
        if (current.accountSetup) {
            // The sign-in page gets its model from Hilt. The direct setup page instead builds a
            // SetupViewModel from the startup model's credentials and REST client.
            SignInScreen(hiltViewModel(), onConfigurationSaved)
        } else {
            // viewModel { } runs the factory only when the owner has no such model yet, so typed
            // fields survive recomposition. The failure code becomes the problem line at the top
            // of the setup page.
            SetupScreen(viewModel { SetupViewModel(viewModel.credentials, viewModel.rest) }, current.failure.code, onConfigurationSaved)
        }
        return
    }
    val language = LocalAppLanguage.current
    // The palette gathers the card's colours so the failure text and labels share them. The
    // background comes from a resource, and the other two colours are fixed.
    val palette = StartupPalette(
        background = colorResource(R.color.startup_background),
        secondary = Color(0xFFB8C4CC),
        track = Color(0x33FFFFFF),
    )
    Box(Modifier.fillMaxSize().background(palette.background), contentAlignment = Alignment.Center) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
            modifier = Modifier.padding(32.dp),
        ) {
            Image(painterResource(R.mipmap.ic_launcher_foreground), contentDescription = null, modifier = Modifier.size(72.dp))
            // Hidden and RepairRequired have already returned above, but the when still lists them
            // to stay exhaustive.
            when (current) {
                is StartupUiState.Loading -> {
                    // A retry holds the bar below the next phase, so waiting never looks like progress.
                    val band = ProgressBand(current.phase.progress, current.phase.progress - 0.04f)
                    // With retryAttempt at 0, the bar animates to the phase's own progress. During
                    // a retry it animates to 0.04 below that, so a phase at 0.5 shows 0.46.
                    val progress by animateFloatAsState(if (current.retryAttempt > 0) band.waitingCap else band.activeTarget)
                    LinearProgressIndicator(progress = { progress }, color = Color.White, trackColor = palette.track, modifier = Modifier.width(200.dp))
                    Text(phaseLabel(current.phase, language), color = palette.secondary)
                }
                is StartupUiState.Failed -> {
                    // A failure shows its message, a Retry button and the raw code, then a text
                    // button that starts a repair through onRepair.
                    Failure(current.failure, language, palette, onRetry)
                    TextButton(onClick = onRepair) { Text(localized(language, "更改连接", "Change the connection"), color = palette.secondary) }
                }
                is StartupUiState.RepairRequired -> Unit
                StartupUiState.Hidden -> Unit
            }
        }
    }
}

/**
 * A code that AppErrorCode.fromValue recognises is worded by AppError. Any other code falls back
 * to a generic sentence that embeds it. The code is also printed underneath in both cases.
 */
@Composable
private fun Failure(failure: StartupFailure, language: AppLanguage, palette: StartupPalette, onRetry: () -> Unit) {
    // The error layer already words every known code; the code itself stays visible for support.
    val message = AppErrorCode.fromValue(failure.code)?.let { AppError(it, true).localizedMessage(language) }
        ?: localized(language, "无法完成启动（${failure.code}）", "Couldn't finish starting (${failure.code})")
    Text(message, color = Color.White, textAlign = TextAlign.Center)
    Button(onClick = onRetry) { Text(localized(language, "重试", "Retry")) }
    Text(failure.code, color = palette.secondary)
}

/**
 * The when covers every StartupPhase, so a new phase fails compilation here until it has a label.
 * The language is taken as a parameter, so this is a plain, non-composable function.
 */
private fun phaseLabel(phase: StartupPhase, language: AppLanguage): String = when (phase) {
    StartupPhase.CONFIGURATION -> localized(language, "读取配置", "Reading configuration")
    StartupPhase.NETWORK -> localized(language, "检查网络", "Checking the network")
    StartupPhase.AUTHENTICATION -> localized(language, "验证身份", "Signing in")
    StartupPhase.DIAGNOSTICS -> localized(language, "诊断连接", "Diagnosing the connection")
    StartupPhase.CONNECTION -> localized(language, "连接网关", "Connecting to the gateway")
    StartupPhase.INITIAL_DATA -> localized(language, "加载会话", "Loading sessions")
    StartupPhase.READY -> localized(language, "就绪", "Ready")
}
