/*
 * Holds prebuilt composable lambdas for the chat UI: a share icon, localized button labels, a
 * pass-through wrapper, and one renderer per markdown element kind. Each markdown renderer takes a
 * MarkdownComponentModel and forwards its content, node and one typography style to a searchable
 * text or header, a copyable code view, a list, a divider, a quote or a table. The code fence and
 * code block renderers pass their code to CodeWithCopy through separate adapter lambdas. Header,
 * list, rule and quote renderers add padding or a marker width taken from the MD_ constants.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import com.elderex.client.ui.components.shareStrokeIcon
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized
import com.mikepenz.markdown.compose.components.MarkdownComponentModel
import com.mikepenz.markdown.compose.elements.MarkdownBlockQuote
import com.mikepenz.markdown.compose.elements.MarkdownCodeBlock
import com.mikepenz.markdown.compose.elements.MarkdownCodeFence
import com.mikepenz.markdown.compose.elements.MarkdownDivider
import com.mikepenz.markdown.compose.elements.MarkdownListItems
import com.mikepenz.markdown.compose.elements.MarkdownOrderedList
import com.mikepenz.markdown.compose.elements.listDepth
import com.mikepenz.markdown.m3.elements.MarkdownCheckBox

/** Shared composable lambdas used by the chat screen and its markdown renderers. */
internal object `ComposableSingletons$ChatComponentsKt` {
    /**
     * The icon is 22 dp. Its content description comes from localized with the current app
     * language, so accessibility services read the label in the chosen language.
     */
    internal val `lambda$712725310`: @Composable () -> Unit = {
        Icon(shareStrokeIcon, localized(LocalAppLanguage.current, "分享文件", "Share file"), Modifier.size(22.dp))
    }

    /**
     * The label reads LocalAppLanguage during composition, so it recomposes when the language
     * changes.
     */
    internal val `lambda$1574875353`: @Composable RowScope.() -> Unit = {
        Text(localized(LocalAppLanguage.current, "暂停", "Pause"))
    }

    /**
     * Two identical cancel labels exist, here and in the next value. Each is a separate value, so
     * a caller may reference either one.
     */
    internal val `lambda$1812356354`: @Composable RowScope.() -> Unit = {
        Text(localized(LocalAppLanguage.current, "取消", "Cancel"))
    }

    internal val `lambda$_1712065067`: @Composable RowScope.() -> Unit = {
        Text(localized(LocalAppLanguage.current, "取消", "Cancel"))
    }

    /**
     * Calls the given body as it is, filling a wrapper slot without adding any layout or style.
     */
    internal val `lambda$421508500`: @Composable (@Composable () -> Unit) -> Unit = { body -> body() }

    /**
     * Paragraph nodes use the paragraph style, while the next renderer uses the plain text style.
     */
    internal val `lambda$1836712167`: @Composable (MarkdownComponentModel) -> Unit = { model: MarkdownComponentModel ->
        SearchableMarkdownText(model.content, model.node, model.typography.paragraph)
    }

    internal val `lambda$1654958199`: @Composable (MarkdownComponentModel) -> Unit = { model: MarkdownComponentModel ->
        SearchableMarkdownText(model.content, model.node, model.typography.text)
    }

    /**
     * The h5 and h6 renderers call SearchableMarkdownHeader without a padding Column, unlike the
     * h1 to h4 renderers below.
     */
    internal val `lambda$1031036031`: @Composable (MarkdownComponentModel) -> Unit = { model: MarkdownComponentModel ->
        SearchableMarkdownHeader(model.content, model.node, model.typography.h5)
    }

    internal val `lambda$953045760`: @Composable (MarkdownComponentModel) -> Unit = { model: MarkdownComponentModel ->
        SearchableMarkdownHeader(model.content, model.node, model.typography.h6)
    }

    /**
     * Like the padded h1 and h2 renderers further down, but with no padding Column and with an
     * extra true argument.
     */
    internal val `lambda$2070682980`: @Composable (MarkdownComponentModel) -> Unit = { model: MarkdownComponentModel ->
        SearchableMarkdownHeader(model.content, model.node, model.typography.h1, true)
    }

    internal val `lambda$1992692709`: @Composable (MarkdownComponentModel) -> Unit = { model: MarkdownComponentModel ->
        SearchableMarkdownHeader(model.content, model.node, model.typography.h2, true)
    }

    /**
     * Adapter with the (code, language, style) shape that MarkdownCodeFence takes. The language
     * parameter is nullable and is passed on unchanged.
     */
    internal val `lambda$_1777071378`: @Composable (String, String?, TextStyle) -> Unit = { code: String, language: String?, style: TextStyle ->
        CodeWithCopy(code, language, style)
    }

    /**
     * Fenced code uses the code style and sends its text to CodeWithCopy through the adapter
     * above.
     */
    internal val `lambda$1498977657`: @Composable (MarkdownComponentModel) -> Unit = { model: MarkdownComponentModel ->
        MarkdownCodeFence(model.content, model.node, model.typography.code, `lambda$_1777071378`)
    }

    internal val `lambda$_1799381813`: @Composable (String, String?, TextStyle) -> Unit = { code: String, language: String?, style: TextStyle ->
        CodeWithCopy(code, language, style)
    }

    /**
     * Indented code blocks render the same way but through their own adapter.
     */
    internal val `lambda$1420987386`: @Composable (MarkdownComponentModel) -> Unit = { model: MarkdownComponentModel ->
        MarkdownCodeBlock(model.content, model.node, model.typography.code, `lambda$_1799381813`)
    }

    /**
     * h1 and h2 get MD_H_BOTTOM_LARGE below, while h3 and h4 get MD_H_BOTTOM_SMALL. Each level has
     * its own top constant.
     */
    internal val `lambda$1342997115`: @Composable (MarkdownComponentModel) -> Unit = { model: MarkdownComponentModel ->
        Column(Modifier.padding(top = MD_H1_TOP, bottom = MD_H_BOTTOM_LARGE)) {
            SearchableMarkdownHeader(model.content, model.node, model.typography.h1)
        }
    }

    internal val `lambda$1265006844`: @Composable (MarkdownComponentModel) -> Unit = { model: MarkdownComponentModel ->
        Column(Modifier.padding(top = MD_H2_TOP, bottom = MD_H_BOTTOM_LARGE)) {
            SearchableMarkdownHeader(model.content, model.node, model.typography.h2)
        }
    }

    internal val `lambda$1187016573`: @Composable (MarkdownComponentModel) -> Unit = { model: MarkdownComponentModel ->
        Column(Modifier.padding(top = MD_H3_TOP, bottom = MD_H_BOTTOM_SMALL)) {
            SearchableMarkdownHeader(model.content, model.node, model.typography.h3)
        }
    }

    internal val `lambda$1109026302`: @Composable (MarkdownComponentModel) -> Unit = { model: MarkdownComponentModel ->
        Column(Modifier.padding(top = MD_H4_TOP, bottom = MD_H_BOTTOM_SMALL)) {
            SearchableMarkdownHeader(model.content, model.node, model.typography.h4)
        }
    }

    /**
     * Converts MD_MARKER_WIDTH to dp with the current density. remember is keyed on the result, so
     * the marker-modifier lambda is rebuilt only when the width changes. That lambda gives every
     * marker this minimum width, so item text starts at the same offset.
     */
    internal val `lambda$1758721896`: @Composable (MarkdownComponentModel) -> Unit = { model: MarkdownComponentModel ->
        val markerWidth = with(LocalDensity.current) { MD_MARKER_WIDTH.toDp() }
        MarkdownOrderedList(
            content = model.content,
            node = model.node,
            depth = model.listDepth,
            markerModifier = remember<RowScope.() -> Modifier>(markerWidth) { { Modifier.widthIn(min = markerWidth) } }
        )
    }

    /**
     * Uses the same marker width as ordered lists. The bullet slot ignores its three arguments and
     * draws MarkdownBullet from model.listDepth with the bullet style, so the bullet shape can
     * vary with nesting depth.
     */
    internal val `lambda$1680731625`: @Composable (MarkdownComponentModel) -> Unit = { model: MarkdownComponentModel ->
        val markerWidth = with(LocalDensity.current) { MD_MARKER_WIDTH.toDp() }
        val depth = model.listDepth
        MarkdownListItems(
            content = model.content,
            node = model.node,
            depth = depth,
            markerModifier = remember<RowScope.() -> Modifier>(markerWidth) { { Modifier.widthIn(min = markerWidth) } },
            bullet = { _, _, _ ->
                MarkdownBullet(model.listDepth, model.typography.bullet)
            }
        )
    }

    /**
     * Checkbox items use the plain text style for their label.
     */
    internal val `lambda$_347015421`: @Composable (MarkdownComponentModel) -> Unit = { model: MarkdownComponentModel ->
        MarkdownCheckBox(model.content, model.node, model.typography.text)
    }

    /**
     * Ignores the model and draws a full-width divider with MD_RULE_GAP above and below it.
     */
    internal val `lambda$1446760812`: @Composable (MarkdownComponentModel) -> Unit = {
        Column(Modifier.padding(vertical = MD_RULE_GAP)) {
            MarkdownDivider(Modifier.fillMaxWidth())
        }
    }

    /**
     * Block quotes get MD_QUOTE_GAP above and below, and their content is drawn by
     * MarkdownBlockQuote.
     */
    internal val `lambda$1914702438`: @Composable (MarkdownComponentModel) -> Unit = { model: MarkdownComponentModel ->
        Column(Modifier.padding(vertical = MD_QUOTE_GAP)) {
            MarkdownBlockQuote(model.content, model.node)
        }
    }

    /**
     * Three identical table renderers follow. Each one passes the table style to
     * StyledMarkdownTable.
     */
    internal val `lambda$_408719866`: @Composable (MarkdownComponentModel) -> Unit = { model: MarkdownComponentModel ->
        StyledMarkdownTable(model.content, model.node, model.typography.table)
    }

    internal val `lambda$_76471178`: @Composable (MarkdownComponentModel) -> Unit = { model: MarkdownComponentModel ->
        StyledMarkdownTable(model.content, model.node, model.typography.table)
    }

    internal val `lambda$_335053798`: @Composable (MarkdownComponentModel) -> Unit = { model: MarkdownComponentModel ->
        StyledMarkdownTable(model.content, model.node, model.typography.table)
    }
}
