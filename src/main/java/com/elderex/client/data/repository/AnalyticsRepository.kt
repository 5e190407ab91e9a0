/*
 * Fetches usage analytics by delegating straight to the REST API.
 */
package com.elderex.client.data.repository

import com.elderex.client.data.network.HermesRestApi
import com.elderex.client.data.network.UsageDto

class AnalyticsRepository(
    private val rest: HermesRestApi,
) {
    /**
     * Passes both arguments through unchanged, defaulting to a null profile and 30 days.
     */
    suspend fun usage(profile: String? = null, days: Int = 30): UsageDto = rest.analyticsUsage(profile = profile, days = days)
}
