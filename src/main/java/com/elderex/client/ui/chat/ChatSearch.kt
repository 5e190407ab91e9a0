package com.elderex.client.ui.chat

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import com.elderex.client.domain.ChatMessage
import com.mikepenz.markdown.model.MarkdownAnnotator
import com.mikepenz.markdown.model.markdownAnnotator
import org.intellij.markdown.MarkdownTokenTypes

/** One occurrence of the query: the turn that holds it and which of the turn's occurrences it is. */
internal data class SearchHit(val messageId: String, val occurrence: Int)

/** The search in this chat, for the turns' text to mark its hits; null while no search runs. */
internal val LocalChatSearch = compositionLocalOf<ChatSearchContext?> { null }

/** True inside the turn that holds the current hit: only its text brings the hit into view. */
internal val LocalTurnIsCurrentHit = compositionLocalOf { false }

/** The list's viewport, so a search target waits for the markdown parses before it scrolls. */
internal val LocalChatViewportController = compositionLocalOf<ChatViewportController?> { null }

/**
 * Finds [query] (or, while it is blank, the word the chat was opened for from the sessions search,
 * [searchLinkWord]) in the turns' text, ignoring case. Hits run in conversation order. A link's
 * destination is not shown in a turn, so a match inside `](…)` is no hit. The ranges are offsets
 * in each turn's markdown, which the text's annotator marks.
 */
internal fun prepareChatSearch(turns: List<ChatMessage>, query: String, searchLinkWord: String): PreparedChatSearch {
    val term = query.trim().ifEmpty { searchLinkWord.trim() }
    if (term.isEmpty()) return PreparedChatSearch(term, emptyList(), emptyList(), emptyMap())
    val ranges = LinkedHashMap<String, List<IntRange>>()
    for (turn in turns) {
        val hidden = LINK_DESTINATION.findAll(turn.text).map { it.range }.toList()
        val found = generateSequence(turn.text.indexOf(term, ignoreCase = true).takeIf { it >= 0 }) { from ->
            turn.text.indexOf(term, from + term.length, ignoreCase = true).takeIf { it >= 0 }
        }.map { it until it + term.length }.filter { hit -> hidden.none { hit.first in it } }.toList()
        if (found.isNotEmpty()) ranges[turn.id] = found
    }
    val hits = ranges.flatMap { (id, found) -> found.indices.map { SearchHit(id, it) } }
    return PreparedChatSearch(term, turns.filter { it.id in ranges }, hits, ranges)
}

private val LINK_DESTINATION = Regex("""]\([^)]*\)""")

/** Background of every hit; the current one is stronger. */
private val HitStyle = SpanStyle(background = Color(0x66FFD54F))
private val CurrentHitStyle = SpanStyle(background = Color(0xFFFFB300))

/**
 * The hits of [search] in [text] (the turn [messageId]): highlighted, and the current one tagged
 * [SEARCH_FOCUS_TAG] so its SearchTextTarget finds where it lies.
 */
internal fun searchHighlighted(text: String, messageId: String, search: ChatSearchContext?): AnnotatedString =
    buildAnnotatedString { appendMarked(text, 0, messageId, search) }

/**
 * Appends [text], which starts at [offset] of the turn's markdown, marking the parts that the
 * turn's hit ranges cover.
 */
private fun AnnotatedString.Builder.appendMarked(text: String, offset: Int, messageId: String, search: ChatSearchContext?) {
    val ranges = search?.markdownRanges?.get(messageId).orEmpty()
    var at = 0
    ranges.forEachIndexed { occurrence, range ->
        val start = (range.first - offset).coerceAtLeast(at)
        val end = (range.last + 1 - offset).coerceAtMost(text.length)
        if (start >= end) return@forEachIndexed
        append(text.substring(at, start))
        val current = search?.currentMessageId == messageId && search.currentOccurrence == occurrence
        if (current) pushStringAnnotation(SEARCH_FOCUS_TAG, messageId)
        withStyle(if (current) CurrentHitStyle else HitStyle) { append(text.substring(start, end)) }
        if (current) pop()
        at = end
    }
    append(text.substring(at))
}

/**
 * The markdown annotator of one turn, or of one of its blocks that starts at [offset] of the turn's
 * markdown: its plain text runs are appended with their hits marked; every other node keeps the
 * renderer's own handling.
 */
@Composable
internal fun rememberSearchAnnotator(messageId: String, search: ChatSearchContext?, offset: Int = 0): MarkdownAnnotator =
    remember(messageId, search, offset) {
        markdownAnnotator { content, node ->
            val start = node.startOffset + offset
            val marked = search?.markdownRanges?.get(messageId)?.any { it.first < node.endOffset + offset && it.last >= start } == true
            if (!marked || (node.type != MarkdownTokenTypes.TEXT && node.type != MarkdownTokenTypes.WHITE_SPACE)) return@markdownAnnotator false
            appendMarked(content.substring(node.startOffset, node.endOffset), start, messageId, search)
            true
        }
    }
