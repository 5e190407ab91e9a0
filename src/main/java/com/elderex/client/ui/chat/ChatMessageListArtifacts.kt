package com.elderex.client.ui.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import com.elderex.client.domain.ChatFile
import com.elderex.client.domain.ChatImage
import com.elderex.client.domain.ChatMessage
import kotlinx.coroutines.launch

/**
 * The transcript's artifacts sheet. Each new [openArtifactsTick] (the top bar's action) opens it;
 * while it is open the whole history is loaded ([onLoadHistory], again on Retry) and the list is
 * worked out from [displayMessages] off the main thread, so files of older pages appear as they
 * arrive. "View context" closes the sheet on the turn that delivered the artifact; the sheet's
 * own scroll position is kept for the next open.
 */
@Composable
internal fun ChatMessageListArtifacts(
    openArtifactsTick: Long,
    displayMessages: List<ChatMessage>,
    listState: LazyListState,
    history: OlderHistoryUiState,
    onLoadHistory: () -> Unit,
    onOpenFile: (ChatFile) -> Unit,
    onShareFile: (ChatFile) -> Unit,
    onOpenImage: (String, ChatImage) -> Unit,
) {
    val artifactsOpen = remember { mutableStateOf(false) }
    val artifactContext = remember { mutableStateOf(false) }
    val artifacts = remember { mutableStateOf(emptyList<ConversationArtifact>()) }
    val artifactsListState = rememberLazyListState()
    val loadHistory = rememberUpdatedState(onLoadHistory)
    val scope = rememberCoroutineScope()

    LaunchedEffect(openArtifactsTick) { chatMessageListArtifactsOpener(openArtifactsTick, artifactsOpen, artifactContext) }
    LaunchedEffect(artifactsOpen.value, displayMessages) { chatMessageListArtifactsLoader(artifactsOpen, displayMessages, artifacts) }
    LaunchedEffect(artifactsOpen.value) { chatMessageListArtifactsHistoryLoader(artifactsOpen, loadHistory) }

    if (!artifactsOpen.value) return
    ConversationArtifactsSheet(
        artifacts = artifacts.value,
        history = history,
        listState = artifactsListState,
        onRetry = { loadHistory.value() },
        onOpenImage = onOpenImage,
        onOpenFile = onOpenFile,
        onShareFile = onShareFile,
        onContext = { artifact ->
            artifactsOpen.value = false
            artifactContext.value = true
            // The list is bottom-up with the footer as item 0, so a turn's item is one past its place from the end.
            val index = displayMessages.asReversed().indexOfFirst { it.id == artifact.messageId }
            if (index >= 0) scope.launch { listState.animateScrollToItem(index + 1) }
        },
        onDismiss = { artifactsOpen.value = false },
    )
}
