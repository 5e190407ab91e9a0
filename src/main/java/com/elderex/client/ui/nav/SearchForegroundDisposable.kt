/*
 * When disposed, unregisters the "search" key from the foreground recovery coordinator.
 */
package com.elderex.client.ui.nav

import androidx.compose.runtime.DisposableEffectResult

import com.elderex.client.ui.startup.ForegroundRecoveryCoordinator

/**
 * A null coordinator makes dispose do nothing.
 */
internal class SearchForegroundDisposable(
    private val foregroundRecovery: ForegroundRecoveryCoordinator?,
) : DisposableEffectResult by KeyedForegroundDisposable(foregroundRecovery, "search")
