/*
 * Decodes a usage report from JSON with kotlinx.serialization, mapping snake_case keys to
 * properties; every field has a default, so missing keys still decode.
 */
package com.elderex.client.data.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A response without period_days decodes as 30.
 */
@Serializable
data class UsageDto(
    val daily: List<UsageDayDto> = emptyList(),
    @SerialName("by_model") val byModel: List<ModelUsageDto> = emptyList(),
    @SerialName("by_task") val byTask: List<AuxTaskUsageDto> = emptyList(),
    val totals: UsageTotalsDto = UsageTotalsDto(),
    @SerialName("period_days") val periodDays: Int = 30,
)
