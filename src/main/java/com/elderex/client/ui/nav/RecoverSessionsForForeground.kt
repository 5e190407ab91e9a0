package com.elderex.client.ui.nav

import com.elderex.client.ui.sessions.SessionsViewModel

/**
 * Foreground recovery for the sessions list, usable as a recoverer for
 * [com.elderex.client.ui.startup.ForegroundRecoveryCoordinator].
 */
private suspend fun SessionsViewModel.recoverSessionsForForeground(): Boolean = recoverForForeground()
