/*
 * Reads the gateway's profile list over the REST API and returns the DTOs as they come.
 */
package com.elderex.client.data.repository

import com.elderex.client.data.network.HermesRestApi
import com.elderex.client.data.network.ProfileDto

/** Profiles of the gateway. */
class ProfileRepository(
    private val rest: HermesRestApi,
) {
    suspend fun list(): List<ProfileDto> = rest.profiles()
}
