/*
 * Draws a row of equal-width segments inside one rounded track. Each segment compares its item
 * with selected using ==, then fills itself and picks its text colour from that result. Taps
 * report the item straight to the caller, and the highlight moves only when the caller passes a
 * new selected.
 */
package com.elderex.client.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * A single choice among a few [items], drawn as equal segments inside one capsule; the [selected]
 * one is filled with the primary colour. Taps go to [onSelected] even for the segment already
 * selected; the caller decides what a repeat means.
 */
@Composable
fun <T> SegmentedCapsule(
    items: List<T>,
    selected: T,
    label: (T) -> String,
    onSelected: (T) -> Unit,
    modifier: Modifier = Modifier,
) {
    val scheme = MaterialTheme.colorScheme
    // A fixed 40dp track. The 3dp inner padding leaves a ring of track colour around the filled
    // segment, and selectableGroup lets accessibility services read the segments as one radio
    // group.
    Row(
        modifier
            .fillMaxWidth()
            .height(40.dp)
            .clip(CircleShape)
            .background(scheme.surfaceContainerHigh)
            .padding(3.dp)
            .selectableGroup(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // If selected is not among items, no segment is filled. Items equal to each other are all
        // filled together.
        items.forEach { item ->
            val isSelected = item == selected
            // weight(1f) gives each segment the same width whatever its label length. For example,
            // three items take a third of the inner width each.
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .clip(CircleShape)
                    .background(if (isSelected) scheme.primary else scheme.surfaceContainerHigh)
                    .selectable(selected = isSelected, role = Role.RadioButton) { onSelected(item) },
                contentAlignment = Alignment.Center,
            ) {
                // Labels stay on one line and are cut with an ellipsis when a segment is too
                // narrow.
                Text(
                    label(item),
                    style = MaterialTheme.typography.labelLarge,
                    color = if (isSelected) scheme.onPrimary else scheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
