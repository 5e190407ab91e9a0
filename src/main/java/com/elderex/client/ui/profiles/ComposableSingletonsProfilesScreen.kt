/*
 * Keeps two reusable composable lambdas, each of which draws one rounded Material icon: a back
 * arrow and a check-circle.
 */
package com.elderex.client.ui.profiles

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * The first lambda's back arrow is auto-mirrored, so it flips in right-to-left layouts; screen
 * readers announce "Back".
 */
object `ComposableSingletons$ProfilesScreenKt` {
    // ── internal lambdas ──────────────────────────────────────────────────────
    internal val `lambda$1440458056`: @Composable () -> Unit =
        @Composable { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Back") }

    /**
     * Tinted with the theme's primary color and described as "Active" for accessibility.
     */
    internal val `lambda$_1125725094`: @Composable () -> Unit =
        @Composable { Icon(Icons.Rounded.CheckCircle, "Active", tint = MaterialTheme.colorScheme.primary) }
}
