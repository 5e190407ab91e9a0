package com.elderex.client.data.repository

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Chosen strategy for monitoring runs in the background. */
@Singleton
class NotificationMonitoringStrategyStore @Inject constructor(
    @ApplicationContext private val context: Context,
)
