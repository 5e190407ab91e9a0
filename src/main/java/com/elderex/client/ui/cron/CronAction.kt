/*
 * The four actions a user can request on one cron job.
 */
package com.elderex.client.ui.cron

enum class CronAction { PAUSE, RESUME, RUN, DELETE }
