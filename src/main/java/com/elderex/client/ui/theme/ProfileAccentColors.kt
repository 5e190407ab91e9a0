package com.elderex.client.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * An accent colour and its container colour, each paired with the colour
 * drawn on top of it.
 */
data class ProfileAccentColors(
    val accent: Color,
    val onAccent: Color,
    val container: Color,
    val onContainer: Color,
)
