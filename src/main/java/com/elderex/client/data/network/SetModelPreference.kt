/*
 * Runs a prepared request and decodes the result of setting a preference; the body is read first
 * so accountError gets it on failure.
 */
package com.elderex.client.data.network

import okhttp3.Request

internal suspend fun AccountApi.setModelPreference(request: Request): ModelPreferenceResultDto = call(request).execute().use { response ->
    val body = response.body!!.string()
    if (!response.isSuccessful) throw accountError(response.code, body)
    json.decodeFromString(ModelPreferenceResultDto.serializer(), body)
}
