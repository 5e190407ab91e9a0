package com.elderex.client.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.elderex.client.R

/** Monospace family for code, paths and counters; the font file is res/font/jetbrains_mono. */
val HermesMono = FontFamily(Font(R.font.jetbrains_mono))

private val base = Typography()

/**
 * The Material type scale with heavier titles; the mono family is kept for code-like text and is
 * not part of the scale.
 */
val HermesTypography = base.copy(
    titleLarge = base.titleLarge.copy(fontWeight = FontWeight.SemiBold),
    titleMedium = base.titleMedium.copy(fontWeight = FontWeight.SemiBold),
    titleSmall = base.titleSmall.copy(fontWeight = FontWeight.SemiBold),
    headlineSmall = base.headlineSmall.copy(fontWeight = FontWeight.SemiBold),
)

/** Title of the centered top bars (the sessions list and the screens that match it). */
val sessionsTopBarTitle = TextStyle(
    fontSize = 17.sp,
    lineHeight = 22.sp,
    fontWeight = FontWeight.SemiBold,
    letterSpacing = (-0.2).sp,
)

/** The note after a session-group label ("Device only"). */
val sessionGroupNote = TextStyle(
    fontSize = 12.sp,
    lineHeight = 16.sp,
    fontWeight = FontWeight.Normal,
)

/**
 * The count in a session-group header pill. Mono, so counts of the same length line up between
 * headers.
 */
val sessionGroupCount = TextStyle(
    fontFamily = HermesMono,
    fontSize = 11.sp,
    lineHeight = 14.sp,
    fontWeight = FontWeight.Medium,
)
