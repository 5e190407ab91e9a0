package com.elderex.client.ui.activity

/**
 * One down channel shown as the collapsed cause of its undelivered jobs. A job's `deliver` value is
 * matched against the channel [id]. [affectedJobs] counts how many undelivered jobs it absorbed.
 */
data class ChannelAlert(
    val id: String,
    val name: String,
    val affectedJobs: Int,
)
