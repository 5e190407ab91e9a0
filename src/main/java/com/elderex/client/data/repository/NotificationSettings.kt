package com.elderex.client.data.repository

import android.content.Context

/** Notification preferences. */
class NotificationSettings(
    private val context: Context,
)
