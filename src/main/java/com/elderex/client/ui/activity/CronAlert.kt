package com.elderex.client.ui.activity

/**
 * One cron job that needs a closer look, ready to render: a title, the diagnosis, and the route
 * it should open. [lastRunAtMs] is optional.
 */
data class CronAlert(
    val jobId: String,
    val name: String,
    val reason: CronAlertReason,
    val route: String,
    val lastRunAtMs: Long? = null,
)
