package com.elderex.client.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** A whole screen's first load: one spinner centred in the space it is given. */
@Composable
fun LoadingState(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        RunSpinner(size = 32.dp, contentDescription = null)
    }
}

/**
 * An indeterminate spinner of [size]. With animations off ([reduceMotion]) it is a still
 * three-quarter arc, as in the session action feedback row.
 */
@Composable
fun RunSpinner(
    size: Dp,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.primary,
) {
    val described = if (contentDescription != null) {
        modifier.semantics { this.contentDescription = contentDescription }
    } else modifier
    // The ring is a tenth of the diameter, so a 20dp spinner gets a 2dp stroke.
    val stroke = size / 10f
    val track = color.copy(alpha = 0.2f)
    if (reduceMotion()) {
        CircularProgressIndicator(
            progress = { 0.75f },
            modifier = described.size(size),
            color = color,
            strokeWidth = stroke,
            trackColor = track,
        )
    } else {
        CircularProgressIndicator(
            modifier = described.size(size),
            color = color,
            strokeWidth = stroke,
            trackColor = track,
        )
    }
}

/**
 * Three dots that fade in turn, for a list still loading more rows. [size] is the row's height;
 * each dot is a quarter of it. With animations off the dots stay at full strength.
 */
@Composable
fun LoadingDots(size: Dp, modifier: Modifier = Modifier) {
    // With animations off no transition runs at all, so nothing keeps asking for frames.
    val phase = if (reduceMotion()) null else rememberInfiniteTransition(label = "loadingDots").animateFloat(
        initialValue = 0f,
        targetValue = 3f,
        animationSpec = infiniteRepeatable(tween(durationMillis = 1200, easing = LinearEasing), RepeatMode.Restart),
        label = "loadingDotsPhase",
    )
    // One phase runs 0 to 3 per cycle; dot i is brightest while the phase passes i.
    val dot = size / 4f
    val color = MaterialTheme.colorScheme.onSurfaceVariant
    Row(
        modifier.height(size),
        horizontalArrangement = Arrangement.spacedBy(dot / 2f),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        repeat(3) { i ->
            Box(
                Modifier
                    .size(dot)
                    // Read in the layer so the fade redraws without recomposing.
                    .graphicsLayer { alpha = phase?.let { dotAlpha(it.value, i) } ?: 1f }
                    .background(color, CircleShape),
            )
        }
    }
}

/** Alpha of dot [index] at [phase] (0 until 3): 1 at its own slot, falling to 0.3 one slot away. */
internal fun dotAlpha(phase: Float, index: Int): Float {
    val raw = kotlin.math.abs(phase - index - 0.5f)
    // Distance around the loop of three, so dot 0 brightens again right after dot 2.
    val distance = minOf(raw, 3f - raw)
    return (1f - 0.7f * distance.coerceAtMost(1f))
}
