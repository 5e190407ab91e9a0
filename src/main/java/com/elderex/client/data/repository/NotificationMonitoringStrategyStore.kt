package com.elderex.client.data.repository

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Chosen strategy for monitoring runs in the background. */
@Singleton
class NotificationMonitoringStrategyStore @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val prefs by lazy { context.getSharedPreferences("notification_monitoring", Context.MODE_PRIVATE) }

    private val _strategy by lazy { MutableStateFlow(read()) }

    /**
     * Observed by the monitoring coordinator and the tile. The scheduled job is the default: it
     * needs no notification of its own while nothing runs.
     */
    val strategy: StateFlow<NotificationMonitoringStrategy> get() = _strategy.asStateFlow()

    fun set(strategy: NotificationMonitoringStrategy) {
        prefs.edit().putString(KEY_STRATEGY, strategy.name).apply()
        _strategy.value = strategy
    }

    private fun read(): NotificationMonitoringStrategy = prefs.getString(KEY_STRATEGY, null)
        ?.let { name -> runCatching { NotificationMonitoringStrategy.valueOf(name) }.getOrNull() }
        ?: NotificationMonitoringStrategy.SCHEDULED

    private companion object {
        const val KEY_STRATEGY = "strategy"
    }
}
