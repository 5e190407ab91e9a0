/*
 * Renders the recovery controls under a chat message whose delivery outcome is unknown. It shows a
 * status header with its error code, optional sync and error notes, and buttons to re-check, copy
 * diagnostics, or remove the local notice. Every displayed state comes from the
 * MessageDeliveryRecovery passed in. The composable reports user intent only through the
 * callbacks, each given messageId, and keeps one local flag for the removal confirmation. Removal
 * always passes through that dialog, so onRemove runs only after an explicit confirm.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elderex.client.data.error.AppErrorCode
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized
import com.elderex.client.ui.localization.localizedSummary

@Composable
internal fun UnknownDeliveryActions(
    messageId: String,
    recovery: MessageDeliveryRecovery,
    onCheck: (String) -> Unit,
    onRemove: (String) -> Unit,
    onCopyDiagnostic: (String) -> Unit
) {
    val language = LocalAppLanguage.current
    // Keyed by messageId, so if this composable is reused for another message, a pending
    // confirmation resets to false instead of carrying over to the new message.
    var confirmRemoval by remember(messageId) { mutableStateOf(false) }
    Column(
        modifier = Modifier.padding(top = 4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f, fill = false) lets this label shrink and wrap, leaving room for the
            // one-line code text beside it.
            Text(
                localized(language, "投递结果未知", "Delivery unknown"),
                modifier = Modifier.weight(1f, fill = false),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium
            )
            Text(
                AppErrorCode.MESSAGE_OUTCOME_UNKNOWN.compact,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
                maxLines = 1
            )
        }
        // Shown once a check has completed without resolving the outcome, so the user knows a sync
        // already ran.
        if (recovery.checked) {
            Text(
                localized(
                    language,
                    "已同步会话，仍无法确认这条消息是否送达。",
                    "Conversation synced. This message's delivery still cannot be confirmed."
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium
            )
        }
        recovery.error?.let { error ->
            if (error.code != AppErrorCode.UNKNOWN_NOTICE_REMOVE_FAILED) {
                Text(
                    localized(language, "核对未完成", "Status check failed"),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.labelMedium
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    localizedSummary(error, language),
                    modifier = Modifier.weight(1f, fill = false),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.labelMedium
                )
                Text(
                    error.code.compact,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium,
                    maxLines = 1
                )
            }
            // Passes the error's sanitizedDiagnostic() result to the caller rather than the raw
            // error.
            TextButton(onClick = { onCopyDiagnostic(error.sanitizedDiagnostic()) }) {
                Text(localized(language, "复制诊断信息", "Copy diagnostics"))
            }
        }
        // Disabled while either operation runs, so a check never overlaps another check or a
        // removal. For example, with checking true and removing false, the button is disabled and
        // reads "Checking…".
        TextButton(
            onClick = { onCheck(messageId) },
            enabled = !recovery.checking && !recovery.removing
        ) {
            Text(
                if (recovery.checking) localized(language, "正在核对…", "Checking…")
                else localized(language, "重新核对", "Check status"),
                color = if (recovery.checking) MaterialTheme.colorScheme.onSurfaceVariant
                else LocalContentColor.current
            )
        }
        // Only a running removal disables this button, so removal can be requested during a check.
        // Clicking only opens the dialog; it never calls onRemove directly.
        TextButton(
            onClick = { confirmRemoval = true },
            enabled = !recovery.removing
        ) {
            Text(
                if (recovery.removing) localized(language, "正在移除…", "Removing…")
                else localized(language, "移除本机提示", "Remove local notice"),
                color = if (recovery.removing) MaterialTheme.colorScheme.onSurfaceVariant
                else LocalContentColor.current
            )
        }
    }

    // Drawn outside the Column. Dismissing or cancelling just clears the flag. Confirm clears it
    // before calling onRemove, so the dialog closes whatever onRemove does.
    if (confirmRemoval) {
        AlertDialog(
            onDismissRequest = { confirmRemoval = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmRemoval = false
                        onRemove(messageId)
                    }
                ) {
                    Text(localized(language, "移除本机提示", "Remove local notice"))
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmRemoval = false }) {
                    Text(localized(language, "取消", "Cancel"))
                }
            },
            title = { Text(localized(language, "移除本机提示？", "Remove local notice?")) },
            text = {
                Text(
                    localized(
                        language,
                        "只移除此手机上的未知提示。不会取消 Mac 上可能已开始的任务，不会删除服务端历史，也不会自动重发。移除前可先复制原消息。",
                        "This removes only the unknown notice on this phone. It won't cancel work that may have started on the Mac, delete server history, or resend the message. You can copy the original message first."
                    )
                )
            }
        )
    }
}
