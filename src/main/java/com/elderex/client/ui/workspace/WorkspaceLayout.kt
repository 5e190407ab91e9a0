package com.elderex.client.ui.workspace

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.window.layout.FoldingFeature

/** Narrowest window (dp) that shows the list beside the chat; a narrower one shows one page at a time. */
private const val SPLIT_MIN_WIDTH = 600f

/** Width (dp) the chat keeps at least beside the list. */
private const val DETAIL_MIN_WIDTH = 320f

/** Width (dp) of the draggable divider between the panes. */
private const val DIVIDER_WIDTH = 8f

/**
 * How a window [width] dp wide splits under [preference]: AUTO splits a wide window, or one
 * folded by a vertical [hinge], whose start side then holds the list; SINGLE never splits.
 */
fun workspaceBudget(width: Float, preference: WorkspacePreference, hinge: WorkspaceHinge?): WorkspaceBudget {
    val split = preference.mode == WorkspaceMode.AUTO && (width >= SPLIT_MIN_WIDTH || hinge?.vertical == true)
    val budget = WorkspaceBudget(split, 240f, (width - DETAIL_MIN_WIDTH).coerceIn(240f, 480f), 0f)
    return budget.copy(listWidth = hinge?.takeIf { it.vertical }?.start ?: budget.clamp(preference.listWidth))
}

/** The panes of [budget] in a window [width] dp wide: no list width when one page shows, a hinge's width as the gap. */
fun workspaceRegion(width: Float, budget: WorkspaceBudget, hinge: WorkspaceHinge?): WorkspaceRegion = when {
    !budget.split -> WorkspaceRegion(0f, width, null)
    hinge?.vertical == true -> WorkspaceRegion(0f, width, hinge.start, hinge.end - hinge.start)
    else -> WorkspaceRegion(0f, width, budget.listWidth, DIVIDER_WIDTH)
}

/**
 * The sessions workspace: [list] beside [detail] when the window splits, else [single] alone.
 * Dragging the divider sets the list's width, kept in [preferences] when the drag ends.
 */
@Composable
fun WorkspaceLayout(
    preferences: WorkspacePreferenceState,
    list: @Composable () -> Unit,
    detail: @Composable () -> Unit,
    single: @Composable () -> Unit = detail,
) {
    val preference by preferences.state.collectAsStateWithLifecycle()
    val density = LocalDensity.current
    val hinge = foldingFeature()?.let { feature ->
        with(density) {
            WorkspaceHinge(feature.bounds.left.toDp().value, feature.bounds.right.toDp().value, feature.orientation == FoldingFeature.Orientation.VERTICAL)
        }
    }
    BoxWithConstraints {
        val width = maxWidth.value
        val budget = workspaceBudget(width, preference, hinge)
        val region = workspaceRegion(width, budget, hinge)
        val listWidth = region.listWidth ?: return@BoxWithConstraints single()
        var dragged by remember { mutableStateOf<Float?>(null) }
        val drag = rememberDraggableState { delta -> dragged = budget.clamp((dragged ?: listWidth) + delta / density.density) }
        Row {
            Box(Modifier.width((dragged ?: listWidth).dp).fillMaxHeight()) { list() }
            Box(
                Modifier.width(region.gap.dp).fillMaxHeight().background(MaterialTheme.colorScheme.outlineVariant).let {
                    if (hinge?.vertical == true) it
                    else it.draggable(drag, Orientation.Horizontal, onDragStopped = { dragged?.let(preferences::width); dragged = null })
                },
            )
            Box(Modifier.weight(1f).fillMaxHeight()) { detail() }
        }
    }
}
