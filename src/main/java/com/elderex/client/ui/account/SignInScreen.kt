/*
 * Drives the sign-in flow and supplies the pieces the account page reuses: the device list, the
 * deletion-complete message, and the error row with its wording. One AccountUiState from
 * AccountDevicesViewModel decides what shows, by stage. While discovering, a spinner shows; when
 * the service is unreachable, an error with a way to change the address. Then come the address and
 * e-mail form, the code form, and finally the device list. The screen learns that the app is
 * configured by watching the deviceSelections counter in that state. accountErrorText turns an
 * error's code and retry hints into a localized message.
 */
package com.elderex.client.ui.account

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elderex.client.R
import com.elderex.client.data.error.AppError
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.l10n
import com.elderex.client.ui.localization.localizedMessage

/**
 * The sign-in page: the account service's address and the e-mail, then the e-mailed code, then the
 * account's device. [onConfigured] runs once a device is selected, handing the new configuration
 * to the startup.
 */
@Composable
internal fun SignInScreen(viewModel: AccountDevicesViewModel, onConfigured: () -> Unit) {
    // Collected with the lifecycle, so every new state recomposes the page while it is at least
    // STARTED.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The counter as it stood on first composition. remember keeps this value fixed, so selections
    // made before this screen appeared never count.
    val selections = remember { state.deviceSelections }
    // Runs refresh once per view model entering composition, not on recomposition.
    LaunchedEffect(viewModel) { viewModel.refresh() }
    // Re-runs each time the counter changes, and calls onConfigured only once the counter exceeds
    // the remembered start. For example, with a start of 2, a rise to 3 hands control to the
    // caller, while a value of 2 or less does nothing.
    LaunchedEffect(state.deviceSelections) {
        if (state.deviceSelections > selections) onConfigured()
    }
    Surface(Modifier.fillMaxSize()) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).imePadding().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The brand mark is visible only for the e-mail and code steps, and it animates in and
            // out as the stage moves into or away from them.
            AnimatedVisibility(state.stage == AccountStage.SIGNED_OUT || state.stage == AccountStage.CODE_SENT) {
                SignInBrandLockup()
            }
            // The when names all six stages with no else, so a new stage needs its own branch
            // here.
            when (state.stage) {
                AccountStage.DISCOVERING -> CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                AccountStage.UNAVAILABLE -> {
                    Text(l10n("无法连接账户服务", "The account service can't be reached"), style = MaterialTheme.typography.titleMedium)
                    AccountErrorRow(state.error, RetryErrorCallback(viewModel))
                    // Reuses the same start-over callback as the code step, labelled here as
                    // changing the address.
                    TextButton(onClick = SignInStartOver(viewModel)) { Text(l10n("更改地址", "Change the address")) }
                }
                AccountStage.SIGNED_OUT -> EmailStep(state, viewModel)
                AccountStage.CODE_SENT -> CodeStep(state, viewModel)
                AccountStage.SIGNED_IN -> DevicePage(state, viewModel)
                AccountStage.ACCOUNT_DELETION_COMMITTED -> AccountDeletionCommitted(viewModel)
            }
        }
    }
}

/** The app's mark above the sign-in form. */
@Composable
internal fun SignInBrandLockup() {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // A null contentDescription marks the image as decorative, so accessibility services skip
        // it.
        Image(painterResource(R.mipmap.ic_launcher_foreground), contentDescription = null, modifier = Modifier.size(96.dp))
        Text(l10n("登录账户", "Sign in to your account"), style = MaterialTheme.typography.headlineSmall)
    }
}

/**
 * First step: the address changes go straight to onServiceUrlChange, while the e-mail goes through
 * a SignInEmailChange wrapper. Both fields show the view model's state rather than local text.
 */
@Composable
private fun EmailStep(state: AccountUiState, viewModel: AccountDevicesViewModel) {
    OutlinedTextField(
        value = state.serviceUrl,
        onValueChange = viewModel::onServiceUrlChange,
        label = { Text(l10n("账户服务地址", "Account service address")) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
        modifier = Modifier.fillMaxWidth().testTag("account-service-url"),
    )
    OutlinedTextField(
        value = state.email,
        onValueChange = SignInEmailChange(viewModel),
        label = { Text(l10n("电子邮件", "E-mail")) },
        leadingIcon = { Icon(Icons.Rounded.Email, null) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        modifier = Modifier.fillMaxWidth().testTag("account-email"),
    )
    AccountErrorRow(state.error, SignInRetryError(viewModel))
    // Only busy disables sending, and neither field is checked here. An INVALID_INPUT error, when
    // the state carries one, is worded by accountErrorText.
    Button(onClick = { viewModel.sendCode() }, enabled = !state.busy, modifier = Modifier.fillMaxWidth()) {
        Text(l10n("发送验证码", "Send code"))
    }
}

/**
 * Second step: the code, its expiry, a resend with a cooldown, and a way back to the e-mail step.
 */
@Composable
private fun CodeStep(state: AccountUiState, viewModel: AccountDevicesViewModel) {
    Text(l10n("验证码已发送至 ${state.email}", "We sent a code to ${state.email}"))
    OutlinedTextField(
        value = state.code,
        onValueChange = SignInCodeChange(viewModel),
        label = { Text(l10n("验证码", "Code")) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        modifier = Modifier.fillMaxWidth().testTag("account-code"),
    )
    // With no timing there is no expiry line. Otherwise the line reads either "expired" or the
    // seconds left, e.g. "The code expires in 45 s".
    state.timing?.let { timing ->
        Text(
            if (timing.expired) l10n("验证码已过期", "The code has expired")
            else l10n("验证码 ${timing.expiresInSeconds} 秒后过期", "The code expires in ${timing.expiresInSeconds} s"),
            style = MaterialTheme.typography.bodySmall,
        )
    }
    AccountErrorRow(state.error, SignInRetryError(viewModel))
    // Sign in needs exactly CODE_LENGTH characters and no request in flight, so a longer paste
    // also keeps it disabled.
    Button(
        onClick = { viewModel.verifyCode() },
        enabled = !state.busy && state.code.length == AccountDevicesViewModel.CODE_LENGTH,
        modifier = Modifier.fillMaxWidth(),
    ) { Text(l10n("登录", "Sign in")) }
    Row(horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
        // Same cooldown rule as the deletion dialog: missing timing counts as no wait.
        val wait = state.timing?.resendInSeconds ?: 0
        TextButton(onClick = SignInResendCode(viewModel), enabled = wait == 0 && !state.busy) {
            Text(if (wait > 0) l10n("重新发送（$wait）", "Resend ($wait)") else l10n("重新发送", "Resend code"))
        }
        // Start over is never disabled, even while a request is busy.
        TextButton(onClick = SignInStartOver(viewModel)) { Text(l10n("重新开始", "Start over")) }
    }
}

/**
 * The account's devices, the selected one checked. The list is read again each time the page
 * shows, and the view model learns when it hides.
 */
@Composable
internal fun DevicePage(state: AccountUiState, viewModel: AccountDevicesViewModel) {
    // Keyed on the view model: entering composition marks the page visible. The returned
    // DeviceSelectionDevicePageDisposable is disposed when DevicePage leaves composition or the
    // view model changes, and that is how the view model hears the page is hidden.
    DisposableEffect(viewModel) {
        viewModel.setDevicePageVisible(true)
        DeviceSelectionDevicePageDisposable(viewModel)
    }
    Text(l10n("选择设备", "Choose a device"), style = MaterialTheme.typography.titleMedium)
    // The spinner shows only while the first load has no devices yet. If devices are already
    // listed, a busy state keeps the list and only disables its clicks.
    if (state.busy && state.devices.isEmpty()) CircularProgressIndicator()
    // The empty message needs a load that has finished without error, so a failed load shows the
    // error row instead of claiming there are no devices.
    if (!state.busy && state.error == null && state.devices.isEmpty()) {
        Text(l10n("此账户还没有设备", "No device is bound to this account yet"))
    }
    // Each row's headline falls back to the device id when no desktop display name exists. The
    // check icon marks the row whose id equals selectedDeviceId.
    state.devices.forEach { device ->
        ListItem(
            headlineContent = { Text(device.desktopDisplayName ?: device.deviceId) },
            supportingContent = { Text(device.deviceId) },
            trailingContent = {
                if (device.deviceId == state.selectedDeviceId) Icon(Icons.Rounded.CheckCircle, l10n("已选择", "Selected"))
            },
            modifier = Modifier.clickable(enabled = !state.busy) { viewModel.selectDevice(device.deviceId) },
        )
    }
    // The error row sits below the list, so a failure leaves any devices already loaded visible.
    AccountErrorRow(state.error, RetryErrorCallback(viewModel))
}

/** The account is gone; a new sign-in starts from the e-mail step. */
@Composable
internal fun AccountDeletionCommitted(viewModel: AccountDevicesViewModel) {
    Text(l10n("账户已删除", "Your account has been deleted"), style = MaterialTheme.typography.titleMedium)
    Text(l10n("此设备上的账户数据已移除。", "Its data on this device has been removed."))
    Button(onClick = StartNewAccountSignInCallback(viewModel)) { Text(l10n("重新登录", "Sign in again")) }
}

/** The failed step's message, with a retry when the same step may pass now. */
@Composable
internal fun AccountErrorRow(error: AccountUiError?, onRetry: () -> Unit) {
    // A null error means the row emits nothing.
    error ?: return
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(accountErrorText(error), color = MaterialTheme.colorScheme.error, modifier = Modifier.testTag("account-error"))
        // The button always shows and always calls onRetry. retryable only switches its wording
        // between "Retry" and "Try again".
        TextButton(onClick = onRetry) { Text(if (error.retryable) l10n("重试", "Retry") else l10n("再试一次", "Try again")) }
    }
}

/**
 * Composable because it reads LocalAppLanguage.current. The checks run in order: the two known
 * codes first, then a wrong code during verification that is not retryable, then the shared
 * AppErrorCode messages. For example, a code AppErrorCode does not know ends as "The request
 * failed (code)".
 */
@Composable
private fun accountErrorText(error: AccountUiError): String = when {
    error.code == AccountDevicesViewModel.INVALID_INPUT -> l10n("请填写有效的地址和电子邮件", "Enter a valid address and e-mail")
    error.code == AccountDevicesViewModel.CODE_EXPIRED -> l10n("验证码已过期，请重新发送", "The code has expired; send a new one")
    // A retryable failure during verification skips this branch and falls through to the shared or
    // generic wording.
    error.retryAction == AccountRetryAction.VERIFY_CODE && !error.retryable ->
        l10n("验证码不正确（${error.code}）", "That code is not right (${error.code})")
    else -> AppErrorCode.fromValue(error.code)?.let { AppError(it, error.retryable).localizedMessage(LocalAppLanguage.current) }
        ?: l10n("请求失败（${error.code}）", "The request failed (${error.code})")
}
