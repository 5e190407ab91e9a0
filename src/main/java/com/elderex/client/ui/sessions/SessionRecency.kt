package com.elderex.client.ui.sessions

import com.elderex.client.domain.Session
import java.util.Calendar

/** The list's recency sections, each in the order it was given. */
internal data class RecencyGroups(
    val today: List<Session>,
    val yesterday: List<Session>,
    val week: List<Session>,
    val earlier: List<Session>,
)

/**
 * Sorts sessions by their last activity (epoch seconds, as the gateway sends it) into today,
 * yesterday, the 7 days before, and earlier, by the device's calendar. A session with no activity
 * time goes to earlier.
 */
internal fun groupByRecency(sessions: List<Session>, nowMs: Long): RecencyGroups {
    val startOfToday = Calendar.getInstance().apply {
        timeInMillis = nowMs
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis
    val day = 24 * 60 * 60 * 1000L
    val byAge = sessions.groupBy { session ->
        val at = session.lastActive?.let { if (it < 100_000_000_000L) it * 1000 else it } ?: return@groupBy 3
        when {
            at >= startOfToday -> 0
            at >= startOfToday - day -> 1
            at >= startOfToday - 8 * day -> 2
            else -> 3
        }
    }
    return RecencyGroups(byAge[0].orEmpty(), byAge[1].orEmpty(), byAge[2].orEmpty(), byAge[3].orEmpty())
}
