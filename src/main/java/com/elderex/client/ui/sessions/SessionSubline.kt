/*
 * Renders a session's second line: the pinned glyph, an owner label and a draft marker, then a
 * body of lead icon, project or branch text, and model name. SessionSubline gets the parts from
 * sessionSublineParts and puts in a localized placeholder when the model is unknown. It emits
 * nothing when there is nothing to show, and otherwise sets the outline content color and the
 * tuned subline text style. SublineContent arranges the optional markers, and SublineBody measures
 * the body with a custom policy that shares the width between the lead text and the model.
 */
package com.elderex.client.ui.sessions

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.hideFromAccessibility
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elderex.client.domain.Session
import com.elderex.client.ui.components.branchStrokeIcon
import com.elderex.client.ui.components.folderStrokeIcon
import com.elderex.client.ui.components.pinnedIcon
import com.elderex.client.ui.components.roleLabel
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized
import com.elderex.client.ui.theme.sublineFaintColor
import com.elderex.client.ui.tuning.tunedSubline
import com.elderex.client.ui.tuning.tunedSublineGlyph

/**
 * 会话第二行：置顶标记、所有者、草稿标记，以及「图标 · 项目/分支 · 模型」。
 * 各段都为空时整行不显示。
 */
@Composable
fun SessionSubline(
    session: Session,
    /** 首段图标：BRANCH 用分支图标，其余用文件夹图标。 */
    lead: SublineLead = SublineLead.PROJECT,
    defaultProjectPath: String? = null,
    /** 行首置顶 glyph；默认 false 不占位。 */
    pinned: Boolean = false,
    /** 草稿指示；默认 false 不显示。 */
    hasDraft: Boolean = false,
    /** 为 true 时不显示会话所有者。 */
    isBot: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // The project-name lookup comes from a composition local, and it is called with the session.
    // The name it returns feeds the part derivation.
    val projectNames = LocalProjectNames.current
    val projectName = projectNames(session)
    val derived = sessionSublineParts(session, lead, defaultProjectPath, projectName, isBot)
    // 模型未知时显示本地化占位文案。
    val parts = if (derived.modelUnknown) {
        val suppressLang = LocalAppLanguage.current
        derived.copy(model = suppressLang.localized("模型未知", "Model unknown"))
    } else derived
    // Bot sessions never get an owner label, whatever session.profile holds.
    val owner = if (isBot) null else session.profile
    // This returns before any Row is emitted, so an empty subline takes up no height in the list
    // item.
    if (parts.isEmpty() && !pinned && !hasDraft && owner == null) return
    CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.outline) {
        ProvideTextStyle(tunedSubline()) {
            Row(modifier, Arrangement.Start, Alignment.CenterVertically) {
                // weight(fill = false)：贴内容宽，不撑满整行。
                SublineContent(parts, lead, owner, pinned, hasDraft, Modifier.weight(1f, fill = false))
            }
        }
    }
}

@Composable
private fun SublineContent(
    parts: SessionSublineParts,
    lead: SublineLead,
    owner: String?,
    pinned: Boolean,
    hasDraft: Boolean,
    modifier: Modifier,
) {
    // With no markers to show, the body goes straight into the outer Row with the caller's weight
    // modifier and no extra wrapper Row.
    if (!pinned && !hasDraft && owner == null) {
        SublineBody(parts, lead, modifier)
        return
    }
    // 无障碍文案按当前语言本地化。
    val contentLang = LocalAppLanguage.current
    Row(modifier, Arrangement.Start, Alignment.CenterVertically) {
        if (pinned) {
            Image(
                imageVector = pinnedIcon(),
                contentDescription = null,
                modifier = Modifier
                    .size(tunedSublineGlyph())
                    .semantics { contentDescription = contentLang.localized("已置顶", "Pinned") },
            )
        }
        // This gap is only needed between the pin and the owner. When an owner is shown, the " · "
        // separator already spaces whatever follows it.
        if (pinned && owner != null) Spacer(Modifier.width(4.dp))
        if (owner != null) {
            Text(
                roleLabel(owner),
                modifier = Modifier.widthIn(max = 96.dp),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // 后面还有草稿或正文时才加分隔符。
            if (hasDraft || !parts.isEmpty()) {
                Text(
                    " · ", // 分隔符不参与朗读
                    Modifier.semantics { hideFromAccessibility() },
                )
            }
        }
        if (hasDraft) {
            // If an owner is present, the separator already comes before the draft. So the draft
            // only needs a gap when it follows the pin directly, and it needs none when it is the
            // first item.
            if (pinned && owner == null) Spacer(Modifier.width(4.dp))
            val draftLabel = contentLang.localized("草稿", "Draft")
            Text(
                draftLabel,
                modifier = Modifier.semantics {
                    contentDescription = contentLang.localized("有未发送的草稿", "Has an unsent draft")
                },
                color = MaterialTheme.colorScheme.primary,
                maxLines = 1,
            )
        }
        if (!parts.isEmpty()) {
            // This gap is skipped only when an owner is shown and there is no draft, because the
            // separator already fills that space. If there is no owner, at least the pin or the
            // draft must come before this point, since the fast path handled the case with no
            // markers.
            if (hasDraft || owner == null) Spacer(Modifier.width(4.dp))
            SublineBody(parts, lead, Modifier.weight(1f, fill = false))
        }
    }
}

@Composable
private fun SublineBody(parts: SessionSublineParts, lead: SublineLead, modifier: Modifier) {
    val model = parts.model
    // Without a lead, the body is a single ellipsized line holding the model, or an empty string
    // when the model is null, and no icon is shown.
    val sublineLead = parts.lead ?: run {
        Text(
            model ?: "",
            modifier,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        return
    }
    val isBranch = lead == SublineLead.BRANCH
    val icon = if (isBranch) branchStrokeIcon else folderStrokeIcon
    val gap = 4.dp
    // The measure policy reads children by index, so the emission order below must match it. Index
    // 2 (the dot) and index 3 (the model) both exist only when the model is non-null.
    Layout(
        content = {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(tunedSublineGlyph()),
                tint = sublineFaintColor(),
            )
            Text(
                sublineLead,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            if (model != null) {
                Text(" · ")
                Text(
                    model,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        },
        modifier = modifier,
        measurePolicy = remember {
            // 子项顺序：图标、首段文案、分隔符（可无）、模型名（可无）。
            MeasurePolicy { measurables, constraints ->
                val maxW = constraints.maxWidth
                val gapPx = gap.roundToPx()
                val c = constraints.copy(minWidth = 0, minHeight = 0)
                val iconPlaceable = measurables[0].measure(c)
                // A dot at index 2 means a model exists at index 3, so both are measured together
                // or both are left out.
                val dotPlaceable = measurables.getOrNull(2)?.measure(c)
                // 图标 + 间距 + 首段文案最多占 60% 宽。
                val leadCap = ((maxW * 0.6f).toInt() - iconPlaceable.width - gapPx).coerceAtLeast(0)
                val leadPlaceable = measurables[1].measure(c.copy(maxWidth = leadCap))
                val usedW = iconPlaceable.width + gapPx + leadPlaceable.width + (dotPlaceable?.width ?: 0)
                // 模型名用剩余宽度。
                val modelPlaceable = measurables.getOrNull(3)
                    ?.measure(c.copy(maxWidth = (maxW - usedW).coerceAtLeast(0)))

                // The icon and the lead are always measured, so the list is never empty and max()
                // cannot throw.
                val height = listOfNotNull(
                    iconPlaceable.height,
                    leadPlaceable.height,
                    dotPlaceable?.height,
                    modelPlaceable?.height,
                ).max()
                // The width is clamped to the incoming constraints, because the natural total can
                // fall below minWidth.
                val width = (usedW + (modelPlaceable?.width ?: 0))
                    .coerceIn(constraints.minWidth, maxW)
                layout(width, height) {
                    var x = 0
                    // Each child is centered vertically in the row height, which is set by the
                    // tallest of the icon and the texts.
                    iconPlaceable.placeRelative(x, ((height - iconPlaceable.height) / 2))
                    x += iconPlaceable.width + gapPx
                    leadPlaceable.placeRelative(x, ((height - leadPlaceable.height) / 2))
                    x += leadPlaceable.width
                    if (dotPlaceable != null) {
                        dotPlaceable.placeRelative(x, ((height - dotPlaceable.height) / 2))
                        x += dotPlaceable.width
                    }
                    modelPlaceable?.placeRelative(x, ((height - modelPlaceable.height) / 2))
                }
            }
        },
    )
}
