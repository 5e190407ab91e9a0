/*
 * Shows a conversation's artifacts in a bottom sheet, with rows for loading, errors and an empty
 * list. ConversationArtifactsSheet puts ConversationArtifactsContent inside a modal sheet and
 * passes every argument through unchanged, so the content can also be shown without the sheet. The
 * caller owns the artifact list, the history state and the LazyListState, so data and scroll
 * position live outside these composables. The content reads the app language once and passes it
 * to each item, and ArtifactFooter shows an artifact's time next to a "View context" action that
 * sends the artifact back through onContext.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.elderex.client.domain.ChatFile
import com.elderex.client.domain.ChatImage
import com.elderex.client.ui.components.LoadingDots
import com.elderex.client.ui.components.SheetCloseHandle
import com.elderex.client.ui.components.hermesSheetState
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized
import com.elderex.client.ui.localization.localizedMessage

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ConversationArtifactsSheet(
    artifacts: List<ConversationArtifact>,
    history: OlderHistoryUiState,
    listState: LazyListState,
    onRetry: () -> Unit,
    onOpenImage: (String, ChatImage) -> Unit,
    onOpenFile: (ChatFile) -> Unit,
    onShareFile: (ChatFile) -> Unit,
    onContext: (ConversationArtifact) -> Unit,
    onDismiss: () -> Unit,
    initialHistoryError: String? = null
) {
    val sheetState = hermesSheetState()
    // The drag handle and the outside-dismiss request both call onDismiss, so the caller must hide
    // the sheet when either one fires.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        containerColor = MaterialTheme.colorScheme.surface,
        dragHandle = { SheetCloseHandle(onDismiss) }
    ) {
        // Arguments are passed by position and must follow the parameter order of
        // ConversationArtifactsContent; onOpenFile and onShareFile have the same type, so swapping
        // them would still compile but connect the wrong actions.
        ConversationArtifactsContent(
            artifacts, history, listState, onRetry, onOpenImage, onOpenFile,
            onShareFile, onContext, onDismiss, initialHistoryError
        )
    }
}

@Composable
fun ConversationArtifactsContent(
    artifacts: List<ConversationArtifact>,
    history: OlderHistoryUiState,
    listState: LazyListState,
    onRetry: () -> Unit,
    onOpenImage: (String, ChatImage) -> Unit,
    onOpenFile: (ChatFile) -> Unit,
    onShareFile: (ChatFile) -> Unit,
    onContext: (ConversationArtifact) -> Unit,
    onDismiss: () -> Unit,
    initialHistoryError: String? = null
) {
    val language = LocalAppLanguage.current
    // The column is capped at 85% of the screen height, so an 800dp screen gives a maximum of
    // 680dp; this bound gives the weighted LazyColumn below a finite height to fill.
    val screenHeight = LocalConfiguration.current.screenHeightDp.dp

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = screenHeight * 0.85f),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, end = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight pushes the close button to the end of the row, and long titles shrink
            // instead of pushing it off screen.
            Text(localized(language, "产物", "Artifacts"), modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
            IconButton(onClick = onDismiss) {
                Icon(Icons.Rounded.Close, contentDescription = localized(language, "关闭", "Close"))
            }
        }

        Text(
            localized(language, "显示文件当前内容，同一路径再次交付可能更新内容。", "Files show their current content; delivering the same path again may update it."),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)
        )

        // weight(1f) gives the list only the space left after the header, the hint text and the
        // bottom spacer, so these stay visible while the list scrolls.
        LazyColumn(
            state = listState,
            modifier = Modifier.weight(1f).fillMaxWidth(),
            horizontalAlignment = Alignment.Start,
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The status rows come before the artifacts and use fixed string keys, and lazy list
            // keys must be unique across all items, including the artifact references. Loading and
            // error rows can appear at the same time as artifacts.
            if (history.loading) {
                item("loading") {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        LoadingDots(20.dp)
                        Text(
                            localized(language, "正在整理整个会话的产物…", "Collecting artifacts from the entire conversation…"),
                            modifier = Modifier.padding(start = 8.dp),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
            history.error?.let { error ->
                item("error") {
                    Column {
                        Text(localizedMessage(error, language), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                        // A history error offers Retry only when it is marked retryable, while the
                        // initial error below always offers it.
                        if (error.retryable) {
                            TextButton(onClick = onRetry) { Text(localized(language, "重试", "Retry")) }
                        }
                    }
                }
            }
            // This initial error is a plain string and is shown as it is, without the
            // localizedMessage conversion used for history errors.
            initialHistoryError?.let { error ->
                item("initial-error") {
                    Column {
                        Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
                        TextButton(onClick = onRetry) { Text(localized(language, "重试", "Retry")) }
                    }
                }
            }
            // The empty placeholder appears only when nothing is loading, neither error is present
            // and the list is empty, so an empty list during loading shows only the loading row.
            if (!history.loading && history.error == null && initialHistoryError == null && artifacts.isEmpty()) {
                item("empty") {
                    Text(localized(language, "暂无产物", "No artifacts yet"), color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(vertical = 24.dp))
                }
            }
            // Each artifact's reference is its list key, so references must be unique, because
            // Compose rejects duplicate keys in a lazy list.
            items(artifacts, key = { it.reference }) { artifact ->
                ConversationArtifactItem(artifact, onOpenFile, onShareFile, language, onContext, onOpenImage)
            }
        }

        // The spacer keeps the last item clear of the bottom edge of the sheet.
        Spacer(Modifier.height(16.dp))
    }
}

/**
 * Draws a divider above a row holding the artifact's time and a "View context" action.
 */
@Composable
internal fun ArtifactFooter(artifact: ConversationArtifact, language: AppLanguage, onContext: (ConversationArtifact) -> Unit) {
    Column {
        HorizontalDivider(
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f)
        )
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 2.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null timestamp falls back to the localized "Time unknown" text, and the weight
            // keeps the action aligned to the end of the row.
            Text(
                text = artifact.timestamp?.let { formatTimeSeparator(it, language) } ?: localized(language, "时间未知", "Time unknown"),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.weight(1f)
            )
            // The modifier order matters: clip comes before clickable so the ripple stays inside
            // the rounded shape, and padding comes after clickable so the 8dp vertical padding is
            // part of the touch area.
            Text(
                localized(language, "查看上下文", "View context"),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(role = Role.Button) { onContext(artifact) }
                    .padding(horizontal = 4.dp, vertical = 8.dp)
            )
        }
    }
}
