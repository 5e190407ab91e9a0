package com.elderex.client.ui.chat

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.elderex.client.domain.ChatMessage
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Test tag of the search bar's field. */
internal const val CHAT_SEARCH_TAG = "chat-search"

/**
 * Find in this chat: the query, its hits over the turns and which one is current. A chat opened
 * from a hit of the sessions search starts with the bar open on that hit's word ([linkWord]).
 */
internal class ChatSearchState(val linkWord: String) {
    var open by mutableStateOf(linkWord.isNotBlank())
    val query = mutableStateOf("")
    var prepared by mutableStateOf<PreparedChatSearch?>(null)
    var current by mutableIntStateOf(-1)
    val hit: SearchHit? get() = prepared?.hits?.getOrNull(current)

    /** What the turns' text reads to mark the hits; null while the bar is closed. */
    val context: ChatSearchContext?
        get() = prepared?.takeIf { open }?.let { ChatSearchContext(it.query, hit?.messageId, hit?.occurrence, it.markdownRanges) }

    /** Where the current hit's turn is in [turns]; null without one. */
    fun hitIndex(turns: List<ChatMessage>): Int? = hit?.let { hit -> turns.indexOfFirst { it.id == hit.messageId }.takeIf { it >= 0 } }

    /** Moves to the next hit ([by] 1, newer) or the previous one (-1), round the ends. */
    fun step(by: Int) {
        val count = prepared?.hits?.size ?: 0
        if (count > 0) current = (current + by).mod(count)
    }
}

/**
 * Keeps the search over [turns] current off the main thread. A new query starts at the newest hit;
 * turns arriving keep the hit the reader is on.
 */
@Composable
internal fun rememberChatSearchState(turns: List<ChatMessage>, initialQuery: String?): ChatSearchState {
    val search = remember { ChatSearchState(initialQuery.orEmpty()) }
    LaunchedEffect(search.open, search.query.value, turns) {
        if (!search.open) {
            search.prepared = null
            search.current = -1
            return@LaunchedEffect
        }
        val next = withContext(Dispatchers.Default) { PrepareChatSearchLambda(turns, search.linkWord, search.query)() }
        val kept = search.hit?.takeIf { search.prepared?.query == next.query }?.let(next.hits::indexOf) ?: -1
        search.current = if (kept >= 0) kept else next.hits.lastIndex
        search.prepared = next
    }
    return search
}

/** The bar over the transcript: the query, "n/m", previous and next hit, close. */
@Composable
internal fun ChatSearchBar(search: ChatSearchState, modifier: Modifier = Modifier) {
    val language = LocalAppLanguage.current
    val hits = search.prepared?.hits.orEmpty()
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        TextField(
            value = search.query.value,
            onValueChange = { search.query.value = it },
            placeholder = { Text(search.linkWord.ifBlank { localized(language, "在对话中查找", "Find in chat") }) },
            singleLine = true,
            colors = TextFieldDefaults.colors(focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent),
            modifier = Modifier.weight(1f).testTag(CHAT_SEARCH_TAG),
        )
        Text(
            if (hits.isEmpty()) "0" else "${search.current + 1}/${hits.size}",
            style = MaterialTheme.typography.labelMedium,
            modifier = Modifier.padding(horizontal = 4.dp),
        )
        IconButton(onClick = { search.step(-1) }, enabled = hits.isNotEmpty()) {
            Icon(Icons.Filled.KeyboardArrowUp, localized(language, "上一个", "Previous match"))
        }
        IconButton(onClick = { search.step(1) }, enabled = hits.isNotEmpty()) {
            Icon(Icons.Filled.KeyboardArrowDown, localized(language, "下一个", "Next match"))
        }
        IconButton(onClick = { search.open = false; search.query.value = "" }) {
            Icon(Icons.Filled.Close, localized(language, "关闭查找", "Close search"))
        }
    }
}
