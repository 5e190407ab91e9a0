package com.elderex.client.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Surface of the light scheme; [avatarOutlineColorArgb] measures contrast against it. */
internal val LightSurface = Color(0xFFFBFBFD)

/** Surface of the dark scheme; [avatarOutlineColorArgb] measures contrast against it. */
internal val DarkSurface = Color(0xFF131418)

// Neutral greys with an indigo primary. The screens read the surface, the surfaceContainer
// family, outline/outlineVariant, onSurfaceVariant, primary/onPrimary and error, so each is set
// here rather than left to the Material baseline.
private val LightColors = lightColorScheme(
    primary = Color(0xFF3451C7),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFDDE3FF),
    onPrimaryContainer = Color(0xFF0F1B5C),
    secondary = Color(0xFF5A5F72),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFE0E2EE),
    onSecondaryContainer = Color(0xFF171B2C),
    tertiary = Color(0xFF7A4F8C),
    onTertiary = Color.White,
    error = Color(0xFFBA1A1A),
    onError = Color.White,
    errorContainer = Color(0xFFFFDAD6),
    onErrorContainer = Color(0xFF410002),
    background = LightSurface,
    onBackground = Color(0xFF1B1C20),
    surface = LightSurface,
    onSurface = Color(0xFF1B1C20),
    surfaceVariant = Color(0xFFE3E4EA),
    onSurfaceVariant = Color(0xFF5B5E68),
    outline = Color(0xFF8A8D97),
    outlineVariant = Color(0xFFD3D5DC),
    surfaceContainerLowest = Color.White,
    surfaceContainerLow = Color(0xFFF5F5F8),
    surfaceContainer = Color(0xFFEFEFF3),
    surfaceContainerHigh = Color(0xFFE9E9EE),
    surfaceContainerHighest = Color(0xFFE3E3E9),
)

private val DarkColors = darkColorScheme(
    primary = Color(0xFFB3C3FF),
    onPrimary = Color(0xFF102A8A),
    primaryContainer = Color(0xFF2A3F9E),
    onPrimaryContainer = Color(0xFFDDE3FF),
    secondary = Color(0xFFC3C6DA),
    onSecondary = Color(0xFF2C3042),
    secondaryContainer = Color(0xFF424659),
    onSecondaryContainer = Color(0xFFE0E2EE),
    tertiary = Color(0xFFE6B5F6),
    onTertiary = Color(0xFF48205A),
    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005),
    errorContainer = Color(0xFF93000A),
    onErrorContainer = Color(0xFFFFDAD6),
    background = DarkSurface,
    onBackground = Color(0xFFE4E4EA),
    surface = DarkSurface,
    onSurface = Color(0xFFE4E4EA),
    surfaceVariant = Color(0xFF44464F),
    onSurfaceVariant = Color(0xFFC4C6D0),
    outline = Color(0xFF8E909A),
    outlineVariant = Color(0xFF44464F),
    surfaceContainerLowest = Color(0xFF0E0F12),
    surfaceContainerLow = Color(0xFF1B1C20),
    surfaceContainer = Color(0xFF1F2025),
    surfaceContainerHigh = Color(0xFF2A2B30),
    surfaceContainerHighest = Color(0xFF35363B),
)

/**
 * The app theme every screen is drawn in: the light or dark scheme (following the system unless
 * [darkTheme] says otherwise) and [HermesTypography].
 */
@Composable
fun HermesTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColors else LightColors,
        typography = HermesTypography,
        content = content,
    )
}
