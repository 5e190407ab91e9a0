/*
 * Renders the account page and the drawer's account row from one AccountDevicesViewModel,
 * collecting its state, session and profile flows with the lifecycle. AccountScreen picks its body
 * from state.stage and, only while signed in, offers deletion through an overflow menu. The
 * deletion dialog is drawn whenever state.deletion is set, whatever the stage. The dialog moves
 * through three steps in order: request a code, enter it, then commit with the grant it buys. Its
 * confirm button and its error retry each choose the step from codeSent and grant. User actions go
 * back to the view model through callable objects built with the view model on each composition.
 */
package com.elderex.client.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.elderex.client.ui.components.HermesTopBar
import com.elderex.client.ui.localization.l10n

/**
 * The signed-in account: its name and avatar, its devices (picking one routes the app there), and
 * in the menu the deletion of the account.
 */
@Composable
internal fun AccountScreen(viewModel: AccountDevicesViewModel, onBack: () -> Unit) {
    // The three flows are collected with the lifecycle, so collection pauses while the screen is
    // below STARTED, and each new value recomposes the screen.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val session by viewModel.session.collectAsStateWithLifecycle()
    val profile by viewModel.profile.collectAsStateWithLifecycle()
    // Whether the overflow menu is open. It lives only in this composition, because plain remember
    // does not survive the screen leaving it.
    var menu by remember { mutableStateOf(false) }
    // Keyed on the view model, so refresh runs once when the screen enters composition and again
    // only if a different view model is passed, not on every recomposition.
    LaunchedEffect(viewModel) { viewModel.refresh() }
    Scaffold(
        topBar = {
            HermesTopBar(
                title = l10n("账户", "Account"),
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, l10n("返回", "Back")) }
                },
                actions = {
                    if (state.stage == AccountStage.SIGNED_IN) {
                        // The Box anchors the dropdown to the icon button so the menu opens beside
                        // it.
                        Box {
                            IconButton(onClick = { menu = true }) { Icon(Icons.Rounded.MoreVert, l10n("更多", "More")) }
                            DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                                // The menu is closed first, then a deletion callback is built and
                                // invoked at once. The dialog itself appears through
                                // state.deletion at the end of this function, not from this click
                                // directly.
                                DropdownMenuItem(
                                    text = { Text(l10n("删除账户", "Delete account")) },
                                    onClick = { menu = false; BeginAccountDeletionCallback(viewModel)() },
                                )
                            }
                        }
                    }
                },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // ACCOUNT_DELETION_COMMITTED and SIGNED_IN have their own bodies. Every other stage
            // shows only the error row, which draws nothing when state.error is null, leaving the
            // page empty below the top bar.
            when (state.stage) {
                AccountStage.ACCOUNT_DELETION_COMMITTED -> AccountDeletionCommitted(viewModel)
                AccountStage.SIGNED_IN -> {
                    // Without a session the name row is skipped, but the device list below still
                    // shows.
                    session?.let { current ->
                        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            // The avatar's label falls back from the profile name to the e-mail,
                            // which may itself be null.
                            AccountProfileAvatar(current.accountId, profile?.name ?: current.accountEmail, profile?.avatarPath)
                            Column {
                                // Here a missing name and a missing e-mail become an empty string,
                                // so Text always gets a value. The e-mail line below appears only
                                // when an e-mail exists.
                                Text(profile?.name ?: current.accountEmail.orEmpty(), style = MaterialTheme.typography.titleMedium)
                                current.accountEmail?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                            }
                        }
                    }
                    DevicePage(state, viewModel)
                }
                else -> AccountErrorRow(state.error, RetryErrorCallback(viewModel))
            }
        }
    }
    // Drawn outside the Scaffold so the dialog sits over the page in any stage, as long as
    // state.deletion is set.
    state.deletion?.let { AccountDeletionDialog(it, viewModel) }
}

/**
 * Deleting the account: an e-mailed code confirms it, the code buys a grant, the grant deletes.
 * When only the commit failed, its retry sends the same grant again.
 */
@Composable
private fun AccountDeletionDialog(deletion: AccountDeletionState, viewModel: AccountDevicesViewModel) {
    // Tapping outside the dialog or pressing back uses the same dismiss callback as Cancel.
    AlertDialog(
        onDismissRequest = DismissAccountDeletionCallback(viewModel),
        title = { Text(l10n("删除账户", "Delete account")) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(l10n("账户及其同步数据将被永久删除。", "The account and its synced data are deleted for good."))
                // The code field and the resend button appear only after a code has been
                // requested.
                if (deletion.codeSent) {
                    OutlinedTextField(
                        value = deletion.code,
                        onValueChange = AccountDeletionCodeChangeCallback(viewModel),
                        label = { Text(l10n("验证码", "Code")) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        modifier = Modifier.fillMaxWidth().testTag("account-deletion-code"),
                    )
                    // With no timing the wait is 0, so resend is enabled unless a request is busy.
                    // While waiting, e.g. 30 seconds, the button reads "Resend (30)" and stays
                    // disabled.
                    val wait = deletion.timing?.resendInSeconds ?: 0
                    TextButton(onClick = ResendAccountDeletionCodeCallback(viewModel), enabled = wait == 0 && !deletion.busy) {
                        Text(if (wait > 0) l10n("重新发送（$wait）", "Resend ($wait)") else l10n("重新发送", "Resend code"))
                    }
                }
                // The retry follows progress and checks grant before codeSent. A held grant
                // retries only the commit, a sent code retries verify-and-delete, and otherwise
                // the code request is repeated.
                deletion.error?.let { error ->
                    AccountErrorRow(error, if (deletion.grant != null) RetryAccountDeletionCommitCallback(viewModel) else {
                        if (deletion.codeSent) VerifyAndDeleteAccountCallback(viewModel) else RequestAccountDeletionCodeCallback(viewModel)
                    })
                }
            }
        },
        confirmButton = {
            when {
                // Unlike the error retry, this checks codeSent first, so "Send code" wins over a
                // held grant until a code has been sent.
                !deletion.codeSent -> TextButton(onClick = RequestAccountDeletionCodeCallback(viewModel), enabled = !deletion.busy) {
                    Text(l10n("发送验证码", "Send code"))
                }
                // A held grant offers only the commit again, without a new code. Otherwise Delete
                // is enabled only when nothing is busy and the code has exactly CODE_LENGTH
                // characters; shorter or longer input keeps it disabled.
                deletion.grant != null -> TextButton(onClick = RetryAccountDeletionCommitCallback(viewModel), enabled = !deletion.busy) {
                    Text(l10n("重试删除", "Retry deletion"))
                }
                else -> TextButton(
                    onClick = VerifyAndDeleteAccountCallback(viewModel),
                    enabled = !deletion.busy && deletion.code.length == AccountDevicesViewModel.CODE_LENGTH,
                ) { Text(l10n("删除", "Delete")) }
            }
        },
        dismissButton = {
            TextButton(onClick = DismissAccountDeletionCallback(viewModel)) { Text(l10n("取消", "Cancel")) }
        },
    )
}

/** The drawer's first row while an account is signed in: its avatar and name, opening the account page. */
@Composable
internal fun AccountDrawerHeader(viewModel: AccountDevicesViewModel = hiltViewModel(), onOpen: () -> Unit) {
    // The view model comes from Hilt unless one is passed, and its flows are collected with the
    // lifecycle as on the account page.
    val session by viewModel.session.collectAsStateWithLifecycle()
    val profile by viewModel.profile.collectAsStateWithLifecycle()
    // When signed out, the function returns before emitting anything, so the drawer shows no
    // account row.
    val current = session ?: return
    // selected is always false, so this row only opens the account page through onOpen. Its label
    // falls back from the name to the e-mail and then to "Account".
    NavigationDrawerItem(
        icon = { AccountProfileAvatar(current.accountId, profile?.name ?: current.accountEmail, profile?.avatarPath) },
        label = { Text(profile?.name ?: current.accountEmail ?: l10n("账户", "Account")) },
        selected = false,
        onClick = onOpen,
        modifier = Modifier.testTag("account-drawer"),
    )
}
