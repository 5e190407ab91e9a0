package com.elderex.client.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb

/**
 * Fills of letter avatars. Each is dark enough for the white initial that ProfileAvatar draws on
 * it; order matters, since a profile's colour is its name's hash modulo this size.
 */
internal val avatarPalette: List<Int> = listOf(
    0xFF5B6CF0, // indigo
    0xFF0E8A7E, // teal
    0xFFD05A2B, // rust
    0xFF8E4EC6, // violet
    0xFF2F7FD1, // blue
    0xFFC2417A, // pink
    0xFF4F8A2E, // green
    0xFFA86F0C, // amber
    0xFF6B7785, // slate
    0xFFB3443A, // red
).map { it.toInt() }

/**
 * A profile's avatar colour when it has chosen none: the same name always gets the same palette
 * entry (String.hashCode is fixed by the language), and a missing name gets the first.
 */
fun avatarColorArgb(profile: String?): Int =
    avatarPalette[Math.floorMod(profile.orEmpty().hashCode(), avatarPalette.size)]

/** WCAG's minimum contrast for graphical objects; an outline ring and letter need at least this. */
internal const val AVATAR_OUTLINE_MIN_CONTRAST = 3f

/**
 * The colour of an outline-style avatar (ring and letter on the bare surface). The avatar's own
 * colour is kept when it stands out enough from the surface; otherwise it is moved towards white
 * on a dark surface, or towards black on a light one, just far enough to reach
 * [AVATAR_OUTLINE_MIN_CONTRAST].
 */
fun avatarOutlineColorArgb(colorArgb: Int, dark: Boolean): Int {
    val color = Color(colorArgb)
    val surface = if (dark) DarkSurface else LightSurface
    if (contrast(color, surface) >= AVATAR_OUTLINE_MIN_CONTRAST) return colorArgb
    val target = if (dark) Color.White else Color.Black
    // Ten steps of 10% are enough: white or black themselves always clear the bar.
    for (step in 1..10) {
        val mixed = lerp(color, target, step / 10f)
        if (contrast(mixed, surface) >= AVATAR_OUTLINE_MIN_CONTRAST) return mixed.toArgb()
    }
    return target.toArgb()
}

/** WCAG contrast ratio of two colours, from 1 (same) to 21 (black on white). */
internal fun contrast(a: Color, b: Color): Float {
    val la = a.luminance()
    val lb = b.luminance()
    return (maxOf(la, lb) + 0.05f) / (minOf(la, lb) + 0.05f)
}
