/*
 * Draws one header row for a grouped session list. The section tone picks both the label's text
 * color and an accent "pillar" color, and that accent is reused at low alpha for the capsule's
 * fill and border. Colors, sizes and vertical padding come from theme helpers, the dark-surface
 * check and the session list tuning local, so the header follows both theme and tuning. The
 * capsule becomes clickable and shows a chevron only when onToggle is given; the caller owns the
 * collapsed state, which is only read here.
 */
package com.elderex.client.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized
import com.elderex.client.ui.theme.StatusTone
import com.elderex.client.ui.theme.statusColor
import com.elderex.client.ui.theme.groupLabelPinnedColor
import com.elderex.client.ui.theme.groupLabelTodayColor
import com.elderex.client.ui.theme.groupLabelYesterdayColor
import com.elderex.client.ui.theme.groupLabelOlderColor
import com.elderex.client.ui.theme.isDarkSurface
import com.elderex.client.ui.theme.sublineFaintColor
import com.elderex.client.ui.theme.sessionGroupNote
import com.elderex.client.ui.theme.sessionGroupCount
import com.elderex.client.ui.tuning.LocalSessionListTuning
import com.elderex.client.ui.tuning.pillarsOf
import com.elderex.client.ui.tuning.tunedHeaderCapsuleRadius
import com.elderex.client.ui.tuning.tunedHeaderPaddingV
import com.elderex.client.ui.tuning.tunedHeaderCapsuleHeight
import com.elderex.client.ui.tuning.tunedPillarWidth
import com.elderex.client.ui.tuning.tunedPillarHeight
import com.elderex.client.ui.tuning.tunedPillarRadius
import com.elderex.client.ui.tuning.tunedGroupHeader

/**
 * SectionHeader:
 *
 *   • Full-width capsule tinted with the section's pillar color.
 *   • Leading pillar tinted to the semantic color.
 *   • Label followed by an optional note.
 *   • Trailing count: small circular pill + optional expand/collapse icon.
 */
@Composable
fun SectionHeader(
    label: String,
    count: Int,
    tone: SectionTone,
    note: String? = null,
    collapsed: Boolean = false,
    onToggle: (() -> Unit)? = null,
) {
    // The language is read once here and is used only for the chevron's content description at the
    // end.
    val lang = LocalAppLanguage.current
    // Because this `when` has no else branch, it must cover every tone, and so must the pillar
    // `when` below. RECENT and OLDER share one label color but get different pillars.
    val textColor = when (tone) {
        SectionTone.NEEDS_YOU -> statusColor(StatusTone.WARN)
        SectionTone.PINNED -> groupLabelPinnedColor()
        SectionTone.TODAY -> groupLabelTodayColor()
        SectionTone.YESTERDAY -> groupLabelYesterdayColor()
        SectionTone.RECENT, SectionTone.OLDER -> groupLabelOlderColor()
        SectionTone.ACTIVE, SectionTone.PAUSED -> MaterialTheme.colorScheme.onSurfaceVariant
        SectionTone.CHANNEL -> MaterialTheme.colorScheme.primary
    }
    // Pillar color: time-based sections use the tuned pillar palette,
    // the others fall back to theme colors.
    val tuning = LocalSessionListTuning.current
    // The palette is picked by whether the surface is dark, so the same tone can resolve to
    // different pillar colors in dark and light themes.
    val pillars = tuning.pillarsOf(isDarkSurface())
    val pillarColor = when (tone) {
        SectionTone.NEEDS_YOU -> pillars.needsYou
        SectionTone.PINNED -> pillars.pinned
        SectionTone.TODAY -> pillars.today
        SectionTone.YESTERDAY -> pillars.yesterday
        SectionTone.RECENT -> pillars.recent
        SectionTone.OLDER -> pillars.older
        SectionTone.ACTIVE -> MaterialTheme.colorScheme.outline
        SectionTone.PAUSED -> MaterialTheme.colorScheme.outlineVariant
        SectionTone.CHANNEL -> MaterialTheme.colorScheme.primary
    }
    // Because copy(alpha) replaces alpha rather than scaling it, the fill is always exactly 10%
    // (dark) or 8% (light) of the pillar color, and the border is always 20%.
    val capsuleAlpha = if (isDarkSurface()) 0.10f else 0.08f
    val capsuleShape = RoundedCornerShape(tunedHeaderCapsuleRadius())

    // The outer Box's padding sits outside the capsule, so the 16dp side inset is not tinted or
    // bordered.
    Box(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = tunedHeaderPaddingV()),
        contentAlignment = Alignment.TopStart,
    ) {
        // The modifier order matters here. Clip comes before background, so the fill takes the
        // rounded shape. Clickable comes after clip, so the ripple stays inside the capsule.
        // Height comes before the 10dp padding, so the padding is an inner inset within the fixed
        // height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(capsuleShape)
                .background(pillarColor.copy(alpha = capsuleAlpha))
                .border(1.dp, pillarColor.copy(alpha = 0.20f), capsuleShape)
                .then(
                    if (onToggle != null)
                        Modifier.clickable { onToggle() }
                    else Modifier,
                )
                .height(tunedHeaderCapsuleHeight())
                .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Leading pillar
            Box(
                modifier = Modifier
                    .size(tunedPillarWidth(), tunedPillarHeight())
                    .background(pillarColor, RoundedCornerShape(tunedPillarRadius())),
            )
            // This 8dp gap separates the pillar from the label.
            Spacer(Modifier.size(8.dp))
            Text(
                text = label,
                style = tunedGroupHeader(),
                color = textColor,
            )
            // A null note draws nothing, while an empty string would still draw the dot separator.
            if (note != null) {
                Text(
                    text = "  ·  $note",
                    style = sessionGroupNote,
                    color = sublineFaintColor(),
                )
            }
            // The weighted spacer takes all leftover width, which pushes the count pill and
            // chevron to the trailing edge.
            Spacer(Modifier.weight(1f))
            // Count pill
            val needsYou = tone == SectionTone.NEEDS_YOU
            // Only NEEDS_YOU gets warning-tinted styling: the warn color at 12% fill and 30%
            // border, plus semibold warn-colored text. Every other tone gets the neutral surface
            // styling.
            val countBg = if (needsYou) statusColor(StatusTone.WARN).copy(alpha = 0.12f)
            else MaterialTheme.colorScheme.surfaceContainerHigh
            val countBorder = if (needsYou) statusColor(StatusTone.WARN).copy(alpha = 0.30f)
            else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.20f)
            Surface(
                shape = CircleShape,
                color = countBg,
                border = BorderStroke(1.dp, countBorder),
            ) {
                // The count is shown as its plain integer with no cap. The 8dp and 2dp padding
                // sets the pill's size around the digits.
                Text(
                    text = count.toString(),
                    style = if (needsYou) sessionGroupCount.copy(fontWeight = FontWeight.SemiBold) else sessionGroupCount,
                    color = if (needsYou) statusColor(StatusTone.WARN)
                            else MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                )
            }
            // When collapsed the chevron is ExpandMore, and otherwise it is ExpandLess. The
            // content description names the action a tap would take (expand or collapse) together
            // with the label, with both language variants passed to localized.
            if (onToggle != null) {
                Icon(
                    imageVector = if (collapsed) Icons.Rounded.ExpandMore else Icons.Rounded.ExpandLess,
                    contentDescription = if (collapsed) localized(lang, "展开 $label", "Expand $label") else localized(lang, "收起 $label", "Collapse $label"),
                    modifier = Modifier
                        .padding(start = 8.dp)
                        .size(16.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
