package com.elderex.client.ui.nav

import com.elderex.client.ui.sessions.SessionsViewModel

/** Runs the sessions recovery when the app returns to the foreground. */
internal suspend fun recoverSessionsForeground(model: SessionsViewModel): Boolean = model.recoverForForeground()
