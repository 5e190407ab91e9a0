package com.elderex.client.ui.chat

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.elderex.client.domain.ChatMessage
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * What the message list's effects share: the paced reveal of the streaming reply, the jumps to a
 * turn with their flash, the prompt list, and the viewport that keeps the reading position.
 */
internal class ChatListNavigation(val viewport: ChatViewportController) {
    val jumpRequests = Channel<TurnJumpRequest>(Channel.UNLIMITED)
    val jumpFlash = Animatable(0f)
    val jumpFlashIndex = mutableStateOf<Int?>(null)
    val jumpFlashTick: MutableState<Long> = mutableStateOf(0L)
    val promptListOpen = mutableStateOf(false)
    val activeStreamId = mutableStateOf<String?>(null)
    val revealedCount = mutableIntStateOf(0)
    val renderedTail = mutableStateOf<ChatMessage?>(null)

    /** [messages] with the streaming reply only as far as it has been revealed. */
    fun shown(messages: List<ChatMessage>): List<ChatMessage> {
        val tail = renderedTail.value ?: return messages
        return messages.map { if (it.id == tail.id) tail else it }
    }

    /** The list's own bounds and width, for the anchor under the reading line and width changes. */
    val viewportReporter: Modifier = Modifier.onGloballyPositioned {
        viewport.updateViewport(it.boundsInWindow())
        viewport.onViewportWidth(it.size.width)
    }
}

/**
 * Starts the list's effects (each fragment from its place, keyed as the list's table says) and
 * answers their shared state. [lazyKeys] are the list's item keys, bottom first.
 */
@Composable
internal fun rememberChatListNavigation(
    state: ChatUiState,
    displayMessages: List<ChatMessage>,
    lazyKeys: List<String>,
    listState: LazyListState,
    viewport: ChatViewportController,
    openPromptListTick: Long,
    onPromptListOpened: () -> Unit,
    initialPresentationReady: MutableState<Boolean>,
): ChatListNavigation {
    val nav = remember(viewport) { ChatListNavigation(viewport) }
    val latestMessages = rememberUpdatedState(displayMessages)
    // The footer already marks a run before its text: an empty reply shows nothing of its own.
    val latestPlaceholder = rememberUpdatedState("")
    val latestPromptListOpened = rememberUpdatedState(onPromptListOpened)
    val latestAssistantSource = remember { derivedStateOf { latestAssistantTurnSource(latestMessages.value) } }
    val waitingForInitialTail = remember {
        derivedStateOf { nav.activeStreamId.value == null && latestAssistantSource.value?.let { it.isStreaming && it.text.isNotEmpty() } == true }
    }
    val restoringOnEntry = remember { viewport.isRestoring }
    val isDragged = listState.interactionSource.collectIsDraggedAsState()
    val widthDp = LocalConfiguration.current.screenWidthDp
    val turnTopInsetPx = with(LocalDensity.current) { 8.dp.roundToPx() }

    LaunchedEffect(Unit) {
        chatMessageListStreamingReveal(this, latestMessages, nav.activeStreamId, nav.revealedCount, latestPlaceholder, nav.renderedTail, latestAssistantSource)
    }
    LaunchedEffect(nav.jumpFlashTick.value) { chatMessageListJumpFlash(nav.jumpFlash, nav.jumpFlashIndex) }
    LaunchedEffect(Unit) { collectJumpRequests(nav.jumpRequests, listState, turnTopInsetPx, nav.jumpFlashIndex, nav.jumpFlashTick) }
    LaunchedEffect(openPromptListTick) { chatMessageListPromptListOpener(openPromptListTick, nav.promptListOpen) }
    LaunchedEffect(nav.promptListOpen.value) { chatMessageListLatestPromptNotifier(nav.promptListOpen, latestPromptListOpened) }
    LaunchedEffect(state.historyLoaded, displayMessages) {
        chatMessageListPresentation(state, displayMessages, listState, viewport, restoringOnEntry, initialPresentationReady, waitingForInitialTail)
    }
    // A restore waits for the first turns: before them no key of the anchor can be found.
    LaunchedEffect(viewport.restoreGeneration, lazyKeys.size > 1) { restoreChatMessageList(viewport.restoreGeneration, viewport, listState, lazyKeys) }
    LaunchedEffect(isDragged.value) { chatMessageListDragCancelEffect(isDragged, viewport) }
    LaunchedEffect(listState) { scrollingFlowEffect(listState, viewport) }
    LaunchedEffect(listState) {
        snapshotFlow { listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset == 0 }
            .distinctUntilChanged().collect(viewport::setPinnedToBottom)
    }
    LaunchedEffect(widthDp) { viewport.onConfigurationWidth(widthDp) }
    // Diagnostics for the log: a list that jumps back to its bottom, turns whose keys reshuffle.
    val probeKeys = remember { mutableStateOf(emptyList<String>()) }
    LaunchedEffect(listState) { firstIndexFlowEffect(listState) }
    LaunchedEffect(lazyKeys) { probeKeysEffect(lazyKeys, probeKeys) }
    return nav
}

/**
 * One turn of the list: its bounds go to the viewport while it is composed, and it flashes while
 * it is the target of a jump ([anchorIndex] is its index in the conversation).
 */
@Composable
internal fun ChatListNavigation.TurnBlock(key: String, anchorIndex: Int, content: @Composable () -> Unit) {
    DisposableEffect(viewport, key, effect = TurnBlockDisposableFactory(viewport, key))
    val flash = if (jumpFlashIndex.value == anchorIndex) jumpFlash.value else 0f
    Box(
        Modifier.onGloballyPositioned(TurnBlockBoundsReporter(viewport, key))
            .background(MaterialTheme.colorScheme.secondaryContainer.copy(alpha = flash), RoundedCornerShape(12.dp)),
    ) { content() }
}
