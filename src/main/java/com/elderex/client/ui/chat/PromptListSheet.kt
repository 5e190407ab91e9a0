package com.elderex.client.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elderex.client.domain.ChatMessage
import com.elderex.client.domain.Role
import com.elderex.client.ui.components.SheetCloseHandle
import com.elderex.client.ui.components.hermesSheetState
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized

/**
 * A jump to a turn: [listIndex] is the turn's item in the bottom-up list, [anchorIndex] its index
 * in the conversation (the turn that flashes once it is in place).
 */
internal data class TurnJumpRequest(val listIndex: Int, val anchorIndex: Int)

/**
 * Scrolls the list (laid out bottom-up) so that item [index]'s top sits [insetPx] under the
 * viewport's top: a prompt is read from its first line, whatever its length.
 */
internal suspend fun alignItemTopToViewport(state: LazyListState, index: Int, insetPx: Int) {
    state.scrollToItem(index)
    val item = state.layoutInfo.visibleItemsInfo.firstOrNull { it.index == index } ?: return
    // Offsets run from the bottom edge: the top of the item is at offset + size.
    val wanted = state.layoutInfo.viewportEndOffset - insetPx - item.size
    state.scrollBy((item.offset - wanted).toFloat())
}

@JvmName("alignItemTopToViewportOf")
internal suspend fun LazyListState.alignItemTopToViewport(index: Int, insetPx: Int) =
    alignItemTopToViewport(this, index, insetPx)

/**
 * The prompt list: every prompt of the conversation, oldest first; a tap closes the sheet and
 * asks the list to jump to that turn.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun PromptListSheet(messages: List<ChatMessage>, onJump: (TurnJumpRequest) -> Unit, onDismiss: () -> Unit) {
    val language = LocalAppLanguage.current
    val prompts = messages.withIndex().filter { it.value.role == Role.USER }
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = hermesSheetState(), dragHandle = { SheetCloseHandle(onDismiss) }) {
        Text(localized(language, "提问列表", "Prompts"), modifier = Modifier.padding(horizontal = 16.dp))
        LazyColumn {
            items(prompts, key = { it.value.id }) { (index, prompt) ->
                ListItem(
                    headlineContent = { Text(prompt.text, maxLines = 2, overflow = TextOverflow.Ellipsis) },
                    modifier = Modifier.clickable {
                        // The list puts a footer at 0 under the newest turn.
                        onJump(TurnJumpRequest(listIndex = messages.lastIndex - index + 1, anchorIndex = index))
                        onDismiss()
                    },
                )
            }
        }
    }
}
