package com.elderex.client.notifications

import android.content.Context
import kotlinx.coroutines.CoroutineScope

/** Unread count on the launcher icon. */
class LauncherBadge(
    private val context: Context,
    private val scope: CoroutineScope,
)
