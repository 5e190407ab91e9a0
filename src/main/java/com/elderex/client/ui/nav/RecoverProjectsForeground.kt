package com.elderex.client.ui.nav

import com.elderex.client.ui.sessions.SessionsViewModel

/** Runs the projects recovery when the app returns to the foreground. */
internal suspend fun recoverProjectsForeground(model: SessionsViewModel): Boolean = model.recoverProjectsForForeground()
