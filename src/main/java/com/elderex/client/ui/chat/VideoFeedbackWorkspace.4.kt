/*
 * Measures the panel first and gives the video whatever space is left, so the panel's size decides
 * the split; the policy is a custom measure policy over exactly two children in the order video,
 * then panel.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

// Places the video and the feedback panel side by side in landscape, or stacked in portrait.
// In editor-only mode the video gets no space and the panel fills the whole area.
@Composable
private fun VideoFeedbackLayout(
    editorOnly: Boolean,
    expanded: Boolean,
    video: @Composable () -> Unit,
    panel: @Composable () -> Unit
) {
    // Keying on both flags rebuilds the policy when either changes, since the measure code
    // captures their values.
    val policy = remember(editorOnly, expanded) {
        object : MeasurePolicy {
            override fun MeasureScope.measure(children: List<androidx.compose.ui.layout.Measurable>, constraints: Constraints): MeasureResult {
                val maxWidth = constraints.maxWidth
                val maxHeight = constraints.maxHeight
                // A square area counts as portrait.
                val isLandscape = maxWidth > maxHeight
                val panelWidth = if (!editorOnly && isLandscape) {
                    // For example, at 1000 by 600 px and density 1, the panel gets min(500, 420) =
                    // 420 px and the video 580 px.
                    minOf(maxWidth / 2, 420.dp.roundToPx())
                } else {
                    maxWidth
                }
                val panelConstraints = if (editorOnly || isLandscape) {
                    Constraints.fixed(panelWidth, maxHeight)
                } else if (expanded) {
                    Constraints.fixed(maxWidth, (maxHeight * 0.68f).toInt())
                } else {
                    // The collapsed portrait panel picks its own height, up to 58% of the area,
                    // and the video takes the remaining height.
                    Constraints(minWidth = maxWidth, maxWidth = maxWidth, minHeight = 0, maxHeight = (maxHeight * 0.58f).toInt())
                }
                // The panel is measured before the video because the portrait video height depends
                // on panelPlaceable.height.
                val panelPlaceable = children[1].measure(panelConstraints)
                val videoWidth = if (editorOnly) 0 else if (isLandscape) maxWidth - panelWidth else maxWidth
                val videoHeight = if (editorOnly) 0 else if (isLandscape) maxHeight else maxHeight - panelPlaceable.height
                val videoPlaceable = children[0].measure(Constraints.fixed(videoWidth, videoHeight))
                return layout(maxWidth, maxHeight) {
                    videoPlaceable.placeRelative(0, 0)
                    // In landscape the panel sits right of the video, and in portrait it sits
                    // below it; in editor-only mode it sits at the origin.
                    panelPlaceable.placeRelative(if (!editorOnly && isLandscape) videoWidth else 0, if (!editorOnly && !isLandscape) videoHeight else 0)
                }
            }
        }
    }
    // Each slot is clipped so that its content cannot draw over the neighbouring slot.
    Layout(content = {
        Box(Modifier.clipToBounds()) { video() }
        Box(Modifier.clipToBounds()) { panel() }
    }, modifier = Modifier.fillMaxSize(), measurePolicy = policy)
}
