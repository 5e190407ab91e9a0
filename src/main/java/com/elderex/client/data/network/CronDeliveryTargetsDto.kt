/*
 * Wraps the list of cron delivery targets; a missing targets key decodes to an empty list.
 */
package com.elderex.client.data.network

import kotlinx.serialization.Serializable

@Serializable
data class CronDeliveryTargetsDto(
    val targets: List<CronDeliveryTargetDto> = emptyList(),
)
