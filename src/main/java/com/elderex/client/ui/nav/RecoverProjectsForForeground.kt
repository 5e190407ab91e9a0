/*
 * Wraps projects foreground recovery as a private suspend call returning Boolean.
 */
package com.elderex.client.ui.nav

import com.elderex.client.ui.sessions.SessionsViewModel

private suspend fun SessionsViewModel.recoverProjectsForForeground(): Boolean =
    recoverProjectsForForeground()
