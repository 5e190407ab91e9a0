/*
 * Holds one lambda that draws a check mark in the theme's primary color. Unlike the other icons it
 * has a content description, built by l10n from Chinese and English text, so assistive tools can
 * announce it.
 */
package com.elderex.client.ui.sessions

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.elderex.client.ui.localization.l10n

// Shared composable lambdas for the project picker sheet.
internal object `ComposableSingletons$ProjectPickerSheetKt` {
    internal val `lambda$350492673`: @Composable () -> Unit = {
        Icon(
            Icons.Rounded.Check,
            l10n("当前项目", "Current project"),
            tint = MaterialTheme.colorScheme.primary,
        )
    }
}
