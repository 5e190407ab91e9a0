package com.elderex.client.ui.activity

/**
 * Why a cron job is on the health board.
 */
enum class CronAlertReason {
    /** The job failed. */
    FAILED,

    /** The job's result may not have been delivered. */
    UNDELIVERED,

    /** The job is overdue. */
    OVERDUE,
}
