/*
 * Groups a dark-mode flag with five Compose colors for preview styling.
 */
package com.elderex.client.ui.chat

import androidx.compose.ui.graphics.Color

data class PreviewTheme(
    val dark: Boolean, val foreground: Color, val mutedForeground: Color,
    val accent: Color, val border: Color, val card: Color
)
