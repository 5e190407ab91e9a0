/*
 * Holds one shared composable lambda that draws a plain Material 3 Badge inside a BoxScope.
 */
package com.elderex.client.ui.nav

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Badge
import androidx.compose.runtime.Composable

object `ComposableSingletons$HermesNavKt` {
    // ── internal lambdas ──────────────────────────────────────────────────────
    internal val `lambda$434131366`: @Composable BoxScope.() -> Unit =
        @Composable {
            // With no content passed, the badge shows as a small dot and has no text.
            Badge()
        }
}
