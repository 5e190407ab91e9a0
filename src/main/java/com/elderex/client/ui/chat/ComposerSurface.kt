/*
 * Wraps composer content in a surface-coloured capsule whose corners tighten slightly when
 * expanded, with a light tonal tint and a drop shadow.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Outer capsule shell around the composer content.
 */
@Composable
fun ComposerSurface(
    expanded: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val outerRadius = if (expanded) 28.dp else 30.dp
    // The caller's modifier sets size and placement, and the shell adds only shape, colour and
    // elevation.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(outerRadius),
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 1.dp,
        shadowElevation = 7.dp,
        content = content,
    )
}
