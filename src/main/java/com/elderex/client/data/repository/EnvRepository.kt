/*
 * Forwards environment-variable requests to the REST API, passing the optional profile straight
 * through; vars and reveal return the API's result directly.
 */
package com.elderex.client.data.repository

import com.elderex.client.data.network.EnvVarDto
import com.elderex.client.data.network.HermesRestApi

/** Environment variables: list, set, and reveal a single value. */
class EnvRepository(private val rest: HermesRestApi) {
    suspend fun vars(profile: String? = null): Map<String, EnvVarDto> = rest.envVars(profile)
    /**
     * Any value setEnv returns is discarded, and exceptions propagate to the caller.
     */
    suspend fun set(key: String, value: String, profile: String? = null) {
        rest.setEnv(key, value, profile)
    }
    suspend fun reveal(key: String, profile: String? = null) = rest.revealEnv(key, profile)
}
