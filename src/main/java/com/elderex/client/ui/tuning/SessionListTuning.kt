package com.elderex.client.ui.tuning

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.serialization.Serializable

/** ARGB colours of the six time and priority pillars of the session list, for one scheme. */
@Serializable
data class PillarPalette(
    val needsYou: Int,
    val pinned: Int,
    val today: Int,
    val yesterday: Int,
    val recent: Int,
    val older: Int,
)

/** A [PillarPalette] as Compose colours, for the scheme in use. */
data class SessionPillars(
    val needsYou: Color,
    val pinned: Color,
    val today: Color,
    val yesterday: Color,
    val recent: Color,
    val older: Color,
)

/**
 * The user-tunable look of the session list's group headers and second lines. Sizes are plain
 * dp/sp numbers and colours ARGB ints, so [SessionListTuningStore] can keep it as JSON.
 */
@Serializable
data class SessionListTuning(
    val headerCapsuleRadiusDp: Float = 10f,
    val headerPaddingVDp: Float = 4f,
    val headerCapsuleHeightDp: Float = 32f,
    val pillarWidthDp: Float = 3f,
    val pillarHeightDp: Float = 14f,
    val pillarRadiusDp: Float = 1.5f,
    val groupHeaderSp: Float = 13f,
    val groupHeaderWeight: Int = 600,
    val sublineSp: Float = 12f,
    val sublineGlyphDp: Float = 13f,
    val lightPillars: PillarPalette = PillarPalette(
        needsYou = 0xFFB26A00.toInt(), pinned = 0xFF9A6700.toInt(), today = 0xFF3451C7.toInt(),
        yesterday = 0xFF5B74C9.toInt(), recent = 0xFF7B8190.toInt(), older = 0xFFA3A7B2.toInt(),
    ),
    val darkPillars: PillarPalette = PillarPalette(
        needsYou = 0xFFF2B552.toInt(), pinned = 0xFFF0C069.toInt(), today = 0xFFB3C3FF.toInt(),
        yesterday = 0xFF8FA2E0.toInt(), recent = 0xFF9A9FAD.toInt(), older = 0xFF6F7481.toInt(),
    ),
)

/** The pillar colours for a dark or a light surface. */
fun SessionListTuning.pillarsOf(dark: Boolean): SessionPillars {
    val p = if (dark) darkPillars else lightPillars
    return SessionPillars(
        Color(p.needsYou), Color(p.pinned), Color(p.today), Color(p.yesterday), Color(p.recent), Color(p.older),
    )
}

/** The tuning in force; the defaults until the app provides the stored one. */
val LocalSessionListTuning = staticCompositionLocalOf { SessionListTuning() }

@Composable
fun tunedHeaderCapsuleRadius(): Dp = LocalSessionListTuning.current.headerCapsuleRadiusDp.dp

@Composable
fun tunedHeaderPaddingV(): Dp = LocalSessionListTuning.current.headerPaddingVDp.dp

@Composable
fun tunedHeaderCapsuleHeight(): Dp = LocalSessionListTuning.current.headerCapsuleHeightDp.dp

@Composable
fun tunedPillarWidth(): Dp = LocalSessionListTuning.current.pillarWidthDp.dp

@Composable
fun tunedPillarHeight(): Dp = LocalSessionListTuning.current.pillarHeightDp.dp

@Composable
fun tunedPillarRadius(): Dp = LocalSessionListTuning.current.pillarRadiusDp.dp

/** Size of the pin, folder and branch glyphs of a session's second line. */
@Composable
fun tunedSublineGlyph(): Dp = LocalSessionListTuning.current.sublineGlyphDp.dp

/** Group header label: the label style at the tuned size and weight. */
@Composable
fun tunedGroupHeader(): TextStyle {
    val t = LocalSessionListTuning.current
    return MaterialTheme.typography.labelLarge.copy(
        fontSize = t.groupHeaderSp.sp,
        fontWeight = FontWeight(t.groupHeaderWeight),
    )
}

/** A session's second line: the small body style at the tuned size. */
@Composable
fun tunedSubline(): TextStyle {
    val t = LocalSessionListTuning.current
    return MaterialTheme.typography.bodySmall.copy(fontSize = t.sublineSp.sp, lineHeight = (t.sublineSp + 4f).sp)
}
