/*
 * Groups three Compose colors used together by the startup UI.
 */
package com.elderex.client.ui.startup

import androidx.compose.ui.graphics.Color

internal data class StartupPalette(
    val background: Color,
    val secondary: Color,
    val track: Color,
)
