package com.elderex.client.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized

/**
 * Under a turn that was not sent: send it again, take it back into the composer to edit it in
 * place (the bubble stays until it is sent), or withdraw it into the composer (the bubble goes).
 */
@Composable
internal fun FailedSendActions(messageId: String, onResend: (String) -> Unit, onEdit: (String) -> Unit, onWithdraw: (String) -> Unit) {
    val language = LocalAppLanguage.current
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
        Text(localized(language, "发送失败", "Not sent"), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.error)
        TextButton(onClick = { onResend(messageId) }) { Text(localized(language, "重试", "Retry")) }
        TextButton(onClick = { onEdit(messageId) }) { Text(localized(language, "编辑", "Edit")) }
        TextButton(onClick = { onWithdraw(messageId) }) { Text(localized(language, "撤回", "Withdraw")) }
    }
}

/** Over the composer while it holds a failed turn taken back for editing: leaving the edit keeps the turn as it was. */
@Composable
internal fun UnsentEditBar(onCancel: () -> Unit) {
    val language = LocalAppLanguage.current
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(localized(language, "正在编辑未发送的消息", "Editing an unsent message"), Modifier.weight(1f), style = MaterialTheme.typography.labelMedium)
        TextButton(onClick = onCancel) { Text(localized(language, "取消编辑", "Cancel edit")) }
    }
}
