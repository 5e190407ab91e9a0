/*
 * Renders markdown paragraphs, headings and table rows as styled text that chat search can scroll
 * to. rememberSearchTextTarget gives each text block a SearchTextTarget that is active only inside
 * the turn holding the current search hit, and scrolls the target's rectangle into view once it is
 * placed and no parses are pending. SearchableMarkdownText builds the annotated string, attaches
 * the target's modifier and forwards text layout results to it. The header and table row variants
 * pick the nodes to render and add accessibility semantics, then delegate to it.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.CollectionItemInfo
import androidx.compose.ui.semantics.collectionItemInfo
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import com.mikepenz.markdown.annotator.buildMarkdownAnnotatedString
import com.mikepenz.markdown.annotator.annotatorSettings
import com.mikepenz.markdown.compose.LocalMarkdownDimens
import com.mikepenz.markdown.compose.LocalMarkdownExtendedSpans
import com.mikepenz.markdown.compose.elements.LocalTableRowIndex
import com.mikepenz.markdown.compose.elements.MarkdownText
import org.intellij.markdown.MarkdownTokenTypes
import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.flavours.gfm.GFMTokenTypes

const val SEARCH_FOCUS_TAG = "hr-search-focus"

@Composable
fun rememberSearchTextTarget(): SearchTextTarget {
    // Only the turn holding the current search hit gets an active target.
    val context = LocalChatSearch.current.takeIf { LocalTurnIsCurrentHit.current }
    // Keyed on context, so a fresh target is created whenever this turn gains or loses the current
    // hit; the Boolean records whether a context was present.
    val target = remember(context) { SearchTextTarget(context != null) }
    val pendingParses = LocalChatViewportController.current?.pendingParses ?: 0
    // The effect restarts each time the rectangle, placement or pending parse count changes, so a
    // scroll blocked by one of them is retried later.
    LaunchedEffect(target, target.rectangle, target.placed, pendingParses) {
        val rect = target.rectangle ?: return@LaunchedEffect
        // With no viewport controller the pending count is 0; with, say, 2 pending parses the
        // effect returns and runs again once the count drops to 0.
        if (!target.placed || pendingParses > 0) return@LaunchedEffect
        // Wait one frame before bringing the target into view.
        withFrameNanos { }
        target.requester.bringIntoView(rect)
    }
    return target
}

@Composable
fun SearchableMarkdownText(
    content: String,
    node: ASTNode,
    style: TextStyle,
    modifier: Modifier = Modifier,
) {
    val settings = annotatorSettings()
    val out = AnnotatedString.Builder()
    // The base style is pushed before the markdown content and popped after it, so it sits under
    // every span the annotator adds.
    out.pushStyle(style.toSpanStyle())
    // A node without children is passed wrapped in a one-item list; otherwise the node overload is
    // used.
    if (node.children.isEmpty()) {
        out.buildMarkdownAnnotatedString(content, listOf(node), settings)
    } else {
        out.buildMarkdownAnnotatedString(content, node, settings)
    }
    out.pop()
    val text = out.toAnnotatedString()
    val target = rememberSearchTextTarget()
    val spans = LocalMarkdownExtendedSpans.current.extendedSpans?.invoke()
    MarkdownText(
        text,
        node,
        modifier.then(target.modifier),
        style,
        { result: TextLayoutResult, _: Color? -> target.onTextLayout(result) },
        content,
        spans,
    )
}

/**
 * Renders the heading's content node as searchable text, marked as a heading
 * for accessibility.
 */
@Composable
fun SearchableMarkdownHeader(
    content: String,
    node: ASTNode,
    style: TextStyle,
    setext: Boolean = false,
) {
    val contentType = if (setext) MarkdownTokenTypes.SETEXT_CONTENT
        else MarkdownTokenTypes.ATX_CONTENT
    // Falls back to the whole heading node when no child of the expected content type exists.
    val textNode = node.children.firstOrNull { it.type == contentType } ?: node
    SearchableMarkdownText(
        content,
        textNode,
        style,
        Modifier.semantics { heading() },
    )
}

/** Table row whose cells render as searchable markdown text. */
@Composable
fun SearchableMarkdownTableRow(
    content: String,
    node: ASTNode,
    width: Dp,
    style: TextStyle,
    header: Boolean = false,
) {
    val tableCellPadding = LocalMarkdownDimens.current.tableCellPadding
    // The header row always reports row 0; body rows take their index from LocalTableRowIndex.
    val currentRow = if (header) 0 else LocalTableRowIndex.current
    Row(
        modifier = Modifier.widthIn(min = width),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only CELL children are kept, so column counts cells alone; children PIPE, CELL, PIPE,
        // CELL give columns 0 and 1.
        node.children
            .filter { it.type == GFMTokenTypes.CELL }
            .forEachIndexed { column, cell ->
                Column(
                    Modifier.padding(tableCellPadding)
                        .weight(1f)
                        .semantics {
                            if (header) heading()
                            // Expose each cell's grid position to accessibility services.
                            collectionItemInfo = CollectionItemInfo(currentRow, 1, column, 1)
                        },
                ) {
                    // Each cell gets its own search target through SearchableMarkdownText.
                    SearchableMarkdownText(content, cell, style)
                }
            }
    }
}
