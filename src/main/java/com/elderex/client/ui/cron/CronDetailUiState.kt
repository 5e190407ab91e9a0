/*
 * Snapshot of the cron detail page kept in CronDetailViewModel's state flow: loading starts true,
 * error covers failed loads, actionError and message report actions, and deleted is set after a
 * successful delete.
 */
package com.elderex.client.ui.cron

import com.elderex.client.data.error.AppError
import com.elderex.client.data.network.CronJobDto
import com.elderex.client.data.network.CronRunDto
import com.elderex.client.ui.localization.LocalizedText

data class CronDetailUiState(
    val job: CronJobDto? = null,
    val runs: List<CronRunDto> = emptyList(),
    val loading: Boolean = true,
    val error: AppError? = null,
    val message: LocalizedText? = null,
    val actionError: AppError? = null,
    val deleted: Boolean = false,
    val triggering: Boolean = false,
)
