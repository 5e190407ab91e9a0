/*
 * Form state for creating or editing a cron job: the name, schedule, prompt and optional deliver
 * value, a list of delivery targets, and the isNew, loading and saved flags plus a message.
 */
package com.elderex.client.ui.cron

import com.elderex.client.data.network.CronDeliveryTargetDto
import com.elderex.client.ui.localization.LocalizedText

data class CronEditState(
    val name: String = "",
    val schedule: Schedule = Schedule.Daily(9, 0),
    val prompt: String = "",
    val deliver: String? = null,
    val targets: List<CronDeliveryTargetDto> = emptyList(),
    val isNew: Boolean = true,
    val loading: Boolean = false,
    val saved: Boolean = false,
    val message: LocalizedText? = null,
)
