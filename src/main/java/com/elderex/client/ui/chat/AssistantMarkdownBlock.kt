package com.elderex.client.ui.chat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized
import com.mikepenz.markdown.compose.components.markdownComponents
import com.mikepenz.markdown.compose.elements.MarkdownTable
import com.mikepenz.markdown.m3.Markdown
import com.mikepenz.markdown.model.MarkdownAnnotator
import com.mikepenz.markdown.model.NoOpImageTransformerImpl
import com.mikepenz.markdown.model.markdownAnnotator
import com.mikepenz.markdown.model.State
import com.mikepenz.markdown.model.rememberMarkdownState
import org.intellij.markdown.MarkdownTokenTypes
import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.flavours.gfm.GFMFlavourDescriptor
import org.intellij.markdown.parser.MarkdownParser

// Space around headings, quotes and rules of a reply: more above a heading than below, so it
// belongs to the text it introduces.
internal val MD_H1_TOP = 18.dp
internal val MD_H2_TOP = 16.dp
internal val MD_H3_TOP = 12.dp
internal val MD_H4_TOP = 10.dp
internal val MD_H_BOTTOM_LARGE = 8.dp
internal val MD_H_BOTTOM_SMALL = 4.dp
internal val MD_QUOTE_GAP = 6.dp
internal val MD_RULE_GAP = 12.dp

/** The least width of a list's marker, in sp so that it grows with the text beside it. */
internal val MD_MARKER_WIDTH = 20.sp

/** Bullets by nesting depth; deeper lists repeat them. */
private val MARKDOWN_BULLETS = listOf("•", "◦", "▪")

/** The renderer's components for a reply: the chat's headings, lists, code with copy and tables. */
private val assistantMarkdownComponents = with(ComposableSingletons.ChatComponentsKt) {
    markdownComponents(
        codeFence = codeFence,
        codeBlock = codeBlock,
        heading1 = h1,
        heading2 = h2,
        heading3 = h3,
        heading4 = h4,
        blockQuote = blockQuote,
        orderedList = orderedList,
        unorderedList = bulletList,
        horizontalRule = divider,
        table = tableA,
        checkbox = checkBox,
    )
}

/**
 * The top-level blocks of a reply (paragraphs, lists, fences, tables, ...), each rendered and
 * anchored on its own: a preview directive is looked for block by block, and the viewport keeps
 * a reading position to the block rather than to the whole reply.
 */
internal fun markdownRenderBlocks(text: String): List<String> {
    if (text.isBlank()) return emptyList()
    val root = MarkdownParser(GFMFlavourDescriptor()).buildMarkdownTreeFromString(text)
    return root.children
        .filter { it.type != MarkdownTokenTypes.EOL && it.type != MarkdownTokenTypes.WHITE_SPACE }
        .map { text.substring(it.startOffset, it.endOffset) }
}

/**
 * An assistant turn: its markdown block by block, each `preview` directive as an inline preview
 * card where it stands. A card waits while the turn still [streaming].
 */
@Composable
internal fun AssistantMessageContent(text: String, messageId: String, streaming: Boolean) {
    val blocks = remember(text) { assistantDisplayBlocks(text) }
    val search = LocalChatSearch.current
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        var searched = 0
        blocks.forEachIndexed { index, block ->
            val anchorKey = "$messageId#$index"
            when (block) {
                is AssistantDisplayBlock.Prose -> {
                    // The search marks offsets of the whole turn: a block finds where it stands in it (prose
                    // a preview was cut from is not found, and goes unmarked).
                    val at = text.indexOf(block.content, searched)
                    if (at >= 0) searched = at + block.content.length
                    val annotator = rememberSearchAnnotator(messageId, search.takeIf { at >= 0 }, at.coerceAtLeast(0))
                    AssistantMarkdownBlock(block.content, anchorKey, {}, annotator)
                }
                is AssistantDisplayBlock.Preview -> InlinePreviewBlock(block.directive, anchorKey, streaming)
            }
        }
    }
}

/**
 * One block of a reply through the markdown renderer. The viewport learns where the block lies
 * and whether it is still being parsed (a restore or a search waits for the parses); [onParsed]
 * runs each time a parse is done. [annotator] marks the chat search's hits.
 */
@Composable
internal fun AssistantMarkdownBlock(
    markdown: String,
    blockId: String,
    onParsed: () -> Unit,
    annotator: MarkdownAnnotator = markdownAnnotator(),
) {
    val viewport = LocalChatViewportController.current
    val loader = LocalMarkdownImageLoader.current
    val imageTransformer = remember(loader) { loader?.let(::LoaderImageTransformer) ?: NoOpImageTransformerImpl() }
    val latestOnParsed = rememberUpdatedState(onParsed)
    // Parsed at once: a block composed as the list scrolls has its height in its first frame, so a turn a jump or
    // a search put in view is not pushed out again as the blocks around it finish parsing.
    val state = rememberMarkdownState(markdown, retainState = true, immediate = true)
    val parsed = state.state.collectAsState().value
    DisposableEffect(viewport, blockId) { AssistantMarkdownBlockDisposable(viewport, blockId) }
    LaunchedEffect(viewport, blockId, parsed) {
        val done = parsed is State.Success
        viewport?.updateOutputParsedContent(blockId, if (done) markdown else null)
        if (done) latestOnParsed.value()
    }
    Markdown(
        markdownState = state,
        imageTransformer = imageTransformer,
        annotator = annotator,
        components = assistantMarkdownComponents,
        modifier = Modifier.fillMaxWidth().onGloballyPositioned {
            viewport?.updateBlock(blockId, it.boundsInWindow(clipBounds = false))
        },
    )
}

/**
 * A code block with its language and a copy action: code is what a reader most often takes out
 * of a reply, and selecting a long block by hand is easy to get wrong.
 */
@Composable
internal fun CodeWithCopy(code: String, language: String?, style: TextStyle) {
    val context = LocalContext.current
    val appLanguage = LocalAppLanguage.current
    val shape = RoundedCornerShape(8.dp)
    Column(
        Modifier.padding(vertical = 4.dp).fillMaxWidth().clip(shape)
            .background(MaterialTheme.colorScheme.surfaceContainerHigh),
    ) {
        Row(Modifier.fillMaxWidth().padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                language.orEmpty(),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.weight(1f),
            )
            IconButton(onClick = { copyCode(context, code) }, modifier = Modifier.size(36.dp)) {
                Icon(
                    Icons.Rounded.ContentCopy,
                    localized(appLanguage, "复制代码", "Copy code"),
                    Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Long lines scroll sideways instead of wrapping, which would break the code's layout.
        Text(
            code,
            style = style,
            softWrap = false,
            modifier = Modifier.horizontalScroll(rememberScrollState()).padding(start = 12.dp, end = 12.dp, bottom = 10.dp),
        )
    }
}

/** Puts a code block on the clipboard as plain text. */
private fun copyCode(context: Context, code: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("code", code))
}

/** A table in a rounded frame, the renderer's own table inside (it scrolls sideways when wide). */
@Composable
internal fun StyledMarkdownTable(content: String, node: ASTNode, style: TextStyle) {
    val shape = RoundedCornerShape(8.dp)
    Box(
        Modifier.padding(vertical = 6.dp).fillMaxWidth().clip(shape)
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, shape),
    ) {
        MarkdownTable(content, node, style)
    }
}

/** A bullet list's marker, its shape changing with the nesting [depth]. */
@Composable
internal fun MarkdownBullet(depth: Int, style: TextStyle) {
    Text(MARKDOWN_BULLETS[depth % MARKDOWN_BULLETS.size], style = style, modifier = Modifier.padding(end = 4.dp))
}
