package com.elderex.client.ui.chat

/**
 * A run's elapsed time for the refresh toast, in its two largest units ("3m 12s", "1h 5m"; in
 * Chinese "3分12秒"). A negative time (a clock set back) counts as none.
 */
internal fun formatElapsedTime(ms: Long, zh: Boolean): String {
    val seconds = ms.coerceAtLeast(0) / 1000
    val h = seconds / 3600
    val m = seconds % 3600 / 60
    val s = seconds % 60
    return when {
        h > 0 -> if (zh) "${h}小时${m}分" else "${h}h ${m}m"
        m > 0 -> if (zh) "${m}分${s}秒" else "${m}m ${s}s"
        else -> if (zh) "${s}秒" else "${s}s"
    }
}
