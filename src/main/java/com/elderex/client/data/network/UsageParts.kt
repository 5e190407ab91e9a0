/*
 * Decodes the parts of a usage report: per-day, per-model and per-task token counts, plus overall
 * totals, with snake_case keys mapped through SerialName.
 */
package com.elderex.client.data.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Parts of [UsageDto]; every field has a default so a sparse day or model still decodes. */
@Serializable
data class UsageDayDto(
    val day: String = "",
    @SerialName("input_tokens") val inputTokens: Long = 0,
    @SerialName("output_tokens") val outputTokens: Long = 0,
    val sessions: Int = 0,
    @SerialName("estimated_cost") val estimatedCost: Double = 0.0,
)

/**
 * Same token and cost fields as a day row, keyed by model name instead of day.
 */
@Serializable
data class ModelUsageDto(
    val model: String = "",
    @SerialName("input_tokens") val inputTokens: Long = 0,
    @SerialName("output_tokens") val outputTokens: Long = 0,
    val sessions: Int = 0,
    @SerialName("estimated_cost") val estimatedCost: Double = 0.0,
)

/**
 * Counts calls rather than sessions and carries no cost estimate.
 */
@Serializable
data class AuxTaskUsageDto(
    val task: String = "",
    @SerialName("input_tokens") val inputTokens: Long = 0,
    @SerialName("output_tokens") val outputTokens: Long = 0,
    val calls: Int = 0,
)

/**
 * Totals, prefixed total_ on the wire.
 */
@Serializable
data class UsageTotalsDto(
    @SerialName("total_input") val totalInput: Long = 0,
    @SerialName("total_output") val totalOutput: Long = 0,
    @SerialName("total_sessions") val totalSessions: Int = 0,
    @SerialName("total_estimated_cost") val totalEstimatedCost: Double = 0.0,
)
