/*
 * Hands archived foreground recovery to the sessions view model and returns its Boolean.
 */
package com.elderex.client.ui.nav

import com.elderex.client.ui.sessions.SessionsViewModel

internal suspend fun recoverArchivedForeground(model: SessionsViewModel): Boolean = model.recoverArchivedForForeground()
