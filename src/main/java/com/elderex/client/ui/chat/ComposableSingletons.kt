/*
 * Holds one shared instance of each composable lambda used by the chat UI: a share icon, a
 * pass-through body wrapper, and renderers for markdown elements such as code, headers, quotes,
 * lists, dividers, checkboxes and tables. Each markdown lambda takes a MarkdownComponentModel and
 * passes its content, node and the matching typography style to a library element or a local
 * helper. Code fences and code blocks go through their own content lambdas to CodeWithCopy.
 * Because these are vals of an object, every caller reuses the same lambda instance across
 * recompositions.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized
import com.mikepenz.markdown.compose.components.MarkdownComponentModel
import com.mikepenz.markdown.compose.elements.MarkdownBlockQuote
import com.mikepenz.markdown.compose.elements.MarkdownCodeBlock
import com.mikepenz.markdown.compose.elements.MarkdownCodeFence
import com.mikepenz.markdown.compose.elements.MarkdownDivider
import com.mikepenz.markdown.compose.elements.MarkdownHeader
import com.mikepenz.markdown.compose.elements.MarkdownListItems
import com.mikepenz.markdown.compose.elements.MarkdownOrderedList
import com.mikepenz.markdown.compose.elements.listDepth
import com.mikepenz.markdown.m3.elements.MarkdownCheckBox

object ComposableSingletons {
  internal object ChatComponentsKt {
    /**
     * Reads LocalAppLanguage inside the composable, so the content description is computed again
     * when that composition local changes.
     */
    val shareIcon: @Composable () -> Unit = {
        val appLanguage = LocalAppLanguage.current
        Icon(
            imageVector = Icons.Rounded.Share,
            contentDescription = appLanguage.localized("分享文件", "Share file"),
            modifier = Modifier.size(19.dp),
        )
    }

    /**
     * Invokes content directly, adding no layout, padding or modifier around it.
     */
    val bodyWrapper: @Composable (content: @Composable () -> Unit) -> Unit = { content -> content() }

    /**
     * Reads codeFenceContent only when the lambda runs, not while the object is being initialized,
     * so it does not matter that codeFenceContent is declared further down.
     */
    val codeFence: @Composable (MarkdownComponentModel) -> Unit = { model ->
        MarkdownCodeFence(model.content, model.node, model.typography.code, codeFenceContent)
    }

    /**
     * Identical to codeBlockContent: both pass the code, the possibly null language and the style
     * straight to CodeWithCopy.
     */
    val codeFenceContent: @Composable (code: String, language: String?, style: TextStyle) -> Unit = {
            code,
            language,
            style ->
        CodeWithCopy(code, language, style)
    }

    /**
     * Mirrors codeFence for indented code blocks, using the same code typography.
     */
    val codeBlock: @Composable (MarkdownComponentModel) -> Unit = { model ->
        MarkdownCodeBlock(model.content, model.node, model.typography.code, codeBlockContent)
    }

    val codeBlockContent: @Composable (code: String, language: String?, style: TextStyle) -> Unit = {
            code,
            language,
            style ->
        CodeWithCopy(code, language, style)
    }

    /**
     * Each header is wrapped in a Column only to apply padding. h1 and h2 use MD_H_BOTTOM_LARGE
     * below, h3 and h4 use MD_H_BOTTOM_SMALL, and each level has its own top constant.
     */
    val h1: @Composable (MarkdownComponentModel) -> Unit = { model ->
        Column(Modifier.padding(top = MD_H1_TOP, bottom = MD_H_BOTTOM_LARGE)) {
            MarkdownHeader(model.content, model.node, model.typography.h1)
        }
    }

    val h2: @Composable (MarkdownComponentModel) -> Unit = { model ->
        Column(Modifier.padding(top = MD_H2_TOP, bottom = MD_H_BOTTOM_LARGE)) {
            MarkdownHeader(model.content, model.node, model.typography.h2)
        }
    }

    val h3: @Composable (MarkdownComponentModel) -> Unit = { model ->
        Column(Modifier.padding(top = MD_H3_TOP, bottom = MD_H_BOTTOM_SMALL)) {
            MarkdownHeader(model.content, model.node, model.typography.h3)
        }
    }

    val h4: @Composable (MarkdownComponentModel) -> Unit = { model ->
        Column(Modifier.padding(top = MD_H4_TOP, bottom = MD_H_BOTTOM_SMALL)) {
            MarkdownHeader(model.content, model.node, model.typography.h4)
        }
    }

    /**
     * Adds MD_QUOTE_GAP above and below the quote and uses the library's default quote styling.
     */
    val blockQuote: @Composable (MarkdownComponentModel) -> Unit = { model ->
        Column(Modifier.padding(vertical = MD_QUOTE_GAP)) {
            MarkdownBlockQuote(content = model.content, node = model.node)
        }
    }

    /**
     * Converts MD_MARKER_WIDTH to dp using the current density. The marker modifier lambda is
     * remembered with markerWidth as its key, so it is rebuilt only when that width changes. The
     * item lambda ignores its three arguments and draws a MarkdownBullet chosen by the model's
     * list depth.
     */
    val bulletList: @Composable (MarkdownComponentModel) -> Unit = { model ->
        val markerWidth = with(LocalDensity.current) { MD_MARKER_WIDTH.toDp() }
        MarkdownListItems(
            model.content,
            model.node,
            model.listDepth,
            remember<RowScope.() -> Modifier>(markerWidth) {
                { Modifier.widthIn(min = markerWidth) }
            },
        ) { _, _, _ ->
            MarkdownBullet(model.listDepth, model.typography.bullet)
        }
    }

    /**
     * Applies the same minimum marker width as bulletList, and draws no custom marker, so the
     * library's ordered marker is used.
     */
    val orderedList: @Composable (MarkdownComponentModel) -> Unit = { model ->
        val markerWidth = with(LocalDensity.current) { MD_MARKER_WIDTH.toDp() }
        MarkdownOrderedList(
            content = model.content,
            node = model.node,
            depth = model.listDepth,
            markerModifier = remember<RowScope.() -> Modifier>(markerWidth) {
                { Modifier.widthIn(min = markerWidth) }
            },
        )
    }

    /**
     * Ignores the model, drawing a full-width divider with MD_RULE_GAP above and below.
     */
    val divider: @Composable (MarkdownComponentModel) -> Unit = {
        Column(Modifier.padding(vertical = MD_RULE_GAP)) {
            MarkdownDivider(Modifier.fillMaxWidth())
        }
    }

    /**
     * Styles the checkbox label with the body text typography, not a style of its own.
     */
    val checkBox: @Composable (MarkdownComponentModel) -> Unit = { model ->
        MarkdownCheckBox(model.content, model.node, model.typography.text)
    }

    /**
     * tableA, tableB and tableC have identical bodies: each passes the table typography to
     * StyledMarkdownTable.
     */
    val tableA: @Composable (MarkdownComponentModel) -> Unit = { model ->
        StyledMarkdownTable(
            content = model.content,
            node = model.node,
            style = model.typography.table,
        )
    }

    val tableB: @Composable (MarkdownComponentModel) -> Unit = { model ->
        StyledMarkdownTable(
            content = model.content,
            node = model.node,
            style = model.typography.table,
        )
    }

    val tableC: @Composable (MarkdownComponentModel) -> Unit = { model ->
        StyledMarkdownTable(
            content = model.content,
            node = model.node,
            style = model.typography.table,
        )
    }
  }
}
