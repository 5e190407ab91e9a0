/*
 * Decodes one cron delivery target from JSON with kotlinx.serialization.
 */
package com.elderex.client.data.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id is required; a missing home_target_set decodes as true, and a missing name or
 * home_env_var as null.
 */
@Serializable
data class CronDeliveryTargetDto(
    val id: String,
    val name: String? = null,
    @SerialName("home_target_set") val homeTargetSet: Boolean = true,
    @SerialName("home_env_var") val homeEnvVar: String? = null,
)
