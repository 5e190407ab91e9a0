package com.elderex.client.ui.chat

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Slider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized

@Composable
private fun VideoTimeline(
    state: VideoPlayerState,
    seeking: Float?,
    annotationStartMs: Long?,
    enabled: Boolean,
    onChange: (Float) -> Unit,
    onFinished: () -> Unit
) {
    val language = LocalAppLanguage.current
    // Clamped to at least 1 so the fraction divisions below never divide by zero and the slider
    // range is never empty when duration is zero or unknown.
    val duration = state.duration.coerceAtLeast(1L)
    // While dragging, the pending seek value replaces the player position, so the thumb and played
    // track follow the finger.
    val value = seeking ?: state.position.toFloat()
    Box(
        modifier = Modifier.fillMaxWidth().height(36.dp),
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.fillMaxWidth().padding(horizontal = 6.dp).height(16.dp)) {
            val y = size.height / 2
            // The fraction is clamped so a buffered or played value past the duration never draws
            // beyond the track width.
            fun DrawScope.track(fraction: Float, color: Color) = drawLine(
                color = color,
                start = Offset(0f, y),
                end = Offset(size.width * fraction.coerceIn(0f, 1f), y),
                strokeWidth = 4.dp.toPx(),
                cap = StrokeCap.Round
            )
            // Drawn back to front: full track, then buffered, then played on top.
            track(1f, Color.White.copy(alpha = 0.24f))
            track(state.buffered.toFloat() / duration.toFloat(), Color.White.copy(alpha = 0.50f))
            track(value / duration.toFloat(), Color.White)
            // With duration 10000 ms, start 2500 and value 5000, the highlight spans 25% to 50% of
            // the width.
            annotationStartMs?.let { annotation ->
                val startX = size.width * (annotation.toFloat() / duration.toFloat()).coerceIn(0f, 1f)
                val endX = size.width * (value / duration.toFloat()).coerceIn(0f, 1f)
                // The highlight appears only once playback passes the annotation start; the marker
                // is always drawn.
                if (endX > startX) {
                    drawLine(
                        color = Color(0xFFA9C7FF).copy(alpha = 0.60f),
                        start = Offset(startX, y),
                        end = Offset(endX, y),
                        strokeWidth = 10.dp.toPx()
                    )
                }
                drawLine(
                    color = Color(0xFFA9C7FF),
                    start = Offset(startX, 0f),
                    end = Offset(startX, size.height),
                    strokeWidth = 2.dp.toPx()
                )
            }
        }
        Slider(
            value = value.coerceIn(0f, state.duration.toFloat()),
            onValueChange = onChange,
            modifier = Modifier.fillMaxWidth().testTag("video-timeline").semantics {
                contentDescription = localized(language, "播放进度", "Playback position")
            },
            enabled = enabled,
            onValueChangeFinished = onFinished,
            thumb = {
                Box(Modifier.size(14.dp).background(Color.White, CircleShape))
            },
            // The track is drawn by the Canvas above.
            track = {},
            valueRange = 0f..duration.toFloat()
        )
    }
}
