/*
 * Renders the chat transcript as a bottom-up lazy list, with a footer at index 0, then turns
 * newest first, then the loading and error rows at the top. ChatMessageList builds the item keys
 * and passes them, with the list state, to rememberChatListNavigation, which runs the reveal,
 * jump, restore and viewport effects; the list then shows nav.shown(...), so a streaming reply
 * appears only as far as it has been revealed. Its own effects feed one conflated channel for
 * bottom scrolls, start loading older pages, follow the search hit and hide the jump pill when
 * idle. MessageItem draws each turn by role, and the artifacts sheet is composed after the list
 * and scrolls the same list state.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.elderex.client.domain.ChatFile
import com.elderex.client.domain.ChatImage
import com.elderex.client.domain.ChatMessage
import com.elderex.client.domain.DeliveryState
import com.elderex.client.domain.Role
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized
import com.mikepenz.markdown.m3.Markdown
import com.mikepenz.markdown.model.NoOpImageTransformerImpl
import com.mikepenz.markdown.model.rememberMarkdownState
import kotlinx.coroutines.channels.Channel

/** Test tag of the transcript's list. */
internal const val CHAT_LIST_TAG = "chat-list"

/**
 * The transcript, newest turn at the bottom. The list is laid out bottom-up (index 0 is the footer
 * under the newest turn), so new turns and a growing reply keep the reader at the bottom without
 * scrolling, and the older pages load as the top comes near.
 *
 * [displayMessages] is in conversation order; [highlightIndex] indexes it (the current search hit).
 */
@Composable
internal fun ChatMessageList(
    state: ChatUiState,
    displayMessages: List<ChatMessage>,
    listState: LazyListState,
    scrollToBottomTick: Long,
    onLoadOlder: () -> Unit,
    highlightIndex: Int?,
    onBlankAreaTap: () -> Unit,
    deliveryRecovery: Map<String, MessageDeliveryRecovery>,
    onCheck: (String) -> Unit,
    onRemove: (String) -> Unit,
    onCopyDiagnostic: (String) -> Unit,
    onResend: (String) -> Unit,
    modifier: Modifier = Modifier,
    openArtifactsTick: Long = 0L,
    artifactsHistory: OlderHistoryUiState = OlderHistoryUiState(),
    onLoadArtifactsHistory: () -> Unit = {},
    onOpenFile: (ChatFile) -> Unit = {},
    onShareFile: (ChatFile) -> Unit = {},
    onOpenImage: (String, ChatImage) -> Unit = { _, _ -> },
    semanticViewport: ChatViewportController = remember { ChatViewportController() },
    openPromptListTick: Long = 0L,
    onPromptListOpened: () -> Unit = {},
    onEdit: (String) -> Unit = {},
    onWithdraw: (String) -> Unit = {},
) {
    val language = LocalAppLanguage.current
    val initialPresentationReady = remember { mutableStateOf(false) }
    val latestLoadOlder = rememberUpdatedState(onLoadOlder)
    // Conflated, so repeated pill taps and ticks made during a scroll collapse into one pending
    // request for the single collector started below.
    val bottomRequests = remember { Channel<Unit>(Channel.CONFLATED) }
    // Set by pillIdleHideEffect, which restarts on every change of isScrollInProgress; while true,
    // the pill stays hidden even away from the bottom.
    val pillIdleHidden = remember { mutableStateOf(false) }
    val loader = LocalMarkdownImageLoader.current
    // Remembered per loader so the transformer is not rebuilt on every recomposition; with no
    // loader provided, markdown images go through the no-op transformer.
    val imageTransformer = remember(loader) { loader?.let(::LoaderImageTransformer) ?: NoOpImageTransformerImpl() }

    // Older pages are asked for only once the first history has been shown, not while it loads.
    val lazyKeys = remember(displayMessages) { listOf(FOOTER_KEY) + displayMessages.asReversed().map { it.id } }
    // lazyKeys must match the LazyColumn's keys in the same order: messages [a, b, c] give footer,
    // c, b, a.
    val nav = rememberChatListNavigation(state, displayMessages, lazyKeys, listState, semanticViewport, openPromptListTick, onPromptListOpened, initialPresentationReady)
    LaunchedEffect(Unit) { chatMessageListBottomCollector(bottomRequests, listState) }
    LaunchedEffect(scrollToBottomTick) { scrollToBottomEffect(scrollToBottomTick, bottomRequests) }
    // Keyed on the ready flag, so the loader restarts once the first presentation flips it to
    // true.
    LaunchedEffect(initialPresentationReady.value) { chatMessageListLoadOlder(initialPresentationReady, listState, latestLoadOlder) }
    LaunchedEffect(highlightIndex) { highlightScrollEffect(highlightIndex, displayMessages, listState) }
    LaunchedEffect(listState.isScrollInProgress) { pillIdleHideEffect(listState.isScrollInProgress, pillIdleHidden) }

    // The streaming reply is swapped for its revealed snapshot, which keeps the same id, so item
    // keys stay stable while text grows.
    val reversed = nav.shown(displayMessages).asReversed()
    // getOrNull turns an out-of-range search index into no highlight instead of a crash.
    val highlightedId = highlightIndex?.let(displayMessages::getOrNull)?.id
    // With reverse layout, index 0 is the footer and 1 the newest turn; the pill shows from index
    // 2 on. derivedStateOf limits recomposition to crossing that threshold.
    val awayFromBottom by remember { derivedStateOf { listState.firstVisibleItemIndex > 1 } }

    Box(modifier) {
        LazyColumn(
            state = listState,
            reverseLayout = true,
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.fillMaxSize().testTag(CHAT_LIST_TAG).pointerInput(Unit, blankAreaTapHandler(onBlankAreaTap)).then(nav.viewportReporter),
        ) {
            // The footer under the newest turn: the run's marker until the reply's text begins.
            item(key = FOOTER_KEY) {
                // Uses the revealed tail, and a new stream's tail starts empty, so the ellipsis
                // stays until the first paced characters show.
                val replying = reversed.firstOrNull()?.let { it.role == Role.ASSISTANT && it.isStreaming && it.text.isNotEmpty() } == true
                if (state.isGenerating && !replying) {
                    Text("…", style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            // Keys by message id and reuses compositions per role.
            items(
                count = reversed.size,
                key = ItemKeyAt({ (it as ChatMessage).id }, reversed),
                contentType = ItemContentTypeAt({ (it as ChatMessage).role }, reversed),
            ) { index ->
                val message = reversed[index]
                // Converts the list index back to conversation order to match jumpFlashIndex: with
                // five turns, list index 0 gives 4.
                nav.TurnBlock(message.id, reversed.lastIndex - index) {
                    CompositionLocalProvider(LocalChatViewportController provides semanticViewport, LocalTurnIsCurrentHit provides (message.id == highlightedId)) {
                        // The user bubble, markdown or note is composed with the viewport
                        // controller and this turn's current-hit flag in scope.
                        MessageItem(
                            message = message,
                            highlighted = message.id == highlightedId,
                            imageTransformer = imageTransformer,
                        )
                    }
                    if (message.files.isNotEmpty()) {
                        // Files align with their turn: the user's to the right, everyone else's to
                        // the left.
                        val side = if (message.role == Role.USER) Alignment.CenterEnd else Alignment.CenterStart
                        Box(Modifier.fillMaxWidth().padding(top = 6.dp), contentAlignment = side) { ChatFileList(message.files, onOpenFile, onShareFile) }
                    }
                }
                // Images sit outside TurnBlock, so the jump flash background does not cover them.
                MessageImages(message, onOpenImage)
                // An entry in deliveryRecovery shows nothing once the message is no longer
                // UNCONFIRMED.
                deliveryRecovery[message.id]?.takeIf { message.delivery == DeliveryState.UNCONFIRMED }?.let { recovery ->
                    UnknownDeliveryActions(message.id, recovery, onCheck, onRemove, onCopyDiagnostic)
                }
                // Only the user's own failed sends get resend, edit and withdraw.
                if (message.role == Role.USER && message.delivery == DeliveryState.FAILED) {
                    FailedSendActions(message.id, onResend, onEdit, onWithdraw)
                }
            }
            // The loading row appears only with nothing to show; as the last item of a reversed
            // list it sits at the top.
            if (state.historyLoading && displayMessages.isEmpty()) {
                item(key = LOADING_KEY) { Text(localized(language, "加载中…", "Loading…"), color = MaterialTheme.colorScheme.onSurfaceVariant) }
            }
            // The history error row comes after every turn, so it also shows at the top.
            state.historyError?.let { error -> item(key = ERROR_KEY) { Text(error, color = MaterialTheme.colorScheme.error) } }
        }
        // The jump pill: shown while away from the newest turn, hidden once scrolling has rested a while.
        if (awayFromBottom && !pillIdleHidden.value) {
            // trySend on a conflated channel never suspends, so a tap inside onClick is fine.
            SmallFloatingActionButton(
                onClick = { bottomRequests.trySend(Unit) },
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 8.dp),
            ) { Icon(Icons.Filled.KeyboardArrowDown, contentDescription = localized(language, "回到底部", "Jump to bottom")) }
        }
        // A chosen prompt is queued on the unlimited jump channel; dismissing clears
        // promptListOpen, which unmounts the sheet.
        if (nav.promptListOpen.value) PromptListSheet(displayMessages, { nav.jumpRequests.trySend(it) }) { nav.promptListOpen.value = false }
    }
    // Receives listState so that its View context action can scroll this transcript to the
    // artifact's turn.
    ChatMessageListArtifacts(openArtifactsTick, displayMessages, listState, artifactsHistory, state.historyError, onLoadArtifactsHistory, onOpenFile, onShareFile, onOpenImage)
}

/**
 * One turn: the user's text in a bubble on the right, the assistant's markdown across the width,
 * a system note in muted type; an errored turn in the error colour.
 */
@Composable
private fun MessageItem(message: ChatMessage, highlighted: Boolean, imageTransformer: com.mikepenz.markdown.model.ImageTransformer) {
    // The search-hit tint is added to whichever shape the role draws below.
    val highlight = if (highlighted) Modifier.background(MaterialTheme.colorScheme.tertiaryContainer, RoundedCornerShape(8.dp)) else Modifier
    when (message.role) {
        Role.USER -> Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
            // The search target receives this Text's layout through onTextLayout and adds its own
            // modifier, so both must stay on the same Text.
            val target = rememberSearchTextTarget()
            Text(
                userLinkedText(searchHighlighted(message.text, message.id, LocalChatSearch.current)),
                onTextLayout = SearchTextTargetLayoutRef(target),
                modifier = Modifier.widthIn(max = 320.dp).then(highlight)
                    .background(MaterialTheme.colorScheme.primaryContainer, RoundedCornerShape(18.dp))
                    .padding(horizontal = 14.dp, vertical = 10.dp).then(target.modifier),
                color = MaterialTheme.colorScheme.onPrimaryContainer,
            )
        }
        Role.ASSISTANT -> Column(Modifier.fillMaxWidth().then(highlight)) {
            // An errored assistant turn is shown as plain error-coloured text, skipping markdown
            // rendering.
            if (message.isError) Text(message.text, color = MaterialTheme.colorScheme.error)
            else AssistantMessageContent(message.text, message.id, message.isStreaming)
        }
        // System notes get search highlighting but not the link conversion applied to user text.
        Role.SYSTEM -> Text(
            searchHighlighted(message.text, message.id, LocalChatSearch.current),
            modifier = Modifier.fillMaxWidth().then(highlight),
            style = MaterialTheme.typography.bodySmall,
            color = if (message.isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * These keys share the list with message ids, so they must not equal any message id.
 */
private const val FOOTER_KEY = "footer"
private const val LOADING_KEY = "loading"
private const val ERROR_KEY = "error"
