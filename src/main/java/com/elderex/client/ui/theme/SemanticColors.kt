package com.elderex.client.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

/** Meaning of a status mark; [statusColor] gives its colour in the current theme. */
enum class StatusTone { OK, INFO, WARN, ERROR }

/**
 * True when the surface being drawn on is dark. It reads the scheme's surface rather than the
 * system setting, so a screen forced into one scheme still gets matching accents.
 */
@Composable
fun isDarkSurface(): Boolean = MaterialTheme.colorScheme.surface.luminance() < 0.5f

/** Each status colour is darker on light surfaces and lighter on dark ones, to keep contrast. */
@Composable
fun statusColor(tone: StatusTone): Color {
    val dark = isDarkSurface()
    return when (tone) {
        StatusTone.OK -> if (dark) Color(0xFF6FD39A) else Color(0xFF1E8A4C)
        StatusTone.INFO -> MaterialTheme.colorScheme.primary
        StatusTone.WARN -> if (dark) Color(0xFFF2B552) else Color(0xFFB26A00)
        StatusTone.ERROR -> MaterialTheme.colorScheme.error
    }
}

/** Icons and separators of a session's second line: one step fainter than its outline text. */
@Composable
fun sublineFaintColor(): Color = MaterialTheme.colorScheme.outline.copy(alpha = 0.72f)

/** Label of the pinned session group: amber, matching the pin glyph. */
@Composable
fun groupLabelPinnedColor(): Color = if (isDarkSurface()) Color(0xFFF0C069) else Color(0xFF9A6700)

/** Label of today's group: the primary colour, as the most recent group. */
@Composable
fun groupLabelTodayColor(): Color = MaterialTheme.colorScheme.primary

/** Label of yesterday's group: halfway between today's primary and the older groups' grey. */
@Composable
fun groupLabelYesterdayColor(): Color {
    val scheme = MaterialTheme.colorScheme
    return Color(
        red = (scheme.primary.red + scheme.onSurfaceVariant.red) / 2,
        green = (scheme.primary.green + scheme.onSurfaceVariant.green) / 2,
        blue = (scheme.primary.blue + scheme.onSurfaceVariant.blue) / 2,
    )
}

/** Label of the last-week and earlier groups. */
@Composable
fun groupLabelOlderColor(): Color = MaterialTheme.colorScheme.onSurfaceVariant

/**
 * Fill of the composer's send button. [composerActionInk] is drawn on it in both schemes, so both
 * fills are dark enough for white.
 */
@Composable
fun composerActionColor(): Color = if (isDarkSurface()) Color(0xFF4C6EF5) else Color(0xFF3451C7)

/** Ring around the send button: a faint edge that lifts it off the composer. */
@Composable
fun composerActionOutline(): Color =
    if (isDarkSurface()) Color.White.copy(alpha = 0.14f) else Color.Black.copy(alpha = 0.08f)

/** Icon colour on [composerActionColor]. */
val composerActionInk: Color = Color.White
