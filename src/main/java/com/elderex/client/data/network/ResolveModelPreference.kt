/*
 * Runs a prepared request and decodes a preference resolution; the body is read first so a failed
 * status passes it to accountError.
 */
package com.elderex.client.data.network

import okhttp3.Request

internal suspend fun AccountApi.resolveModelPreference(request: Request): ModelPreferenceResolveDto = call(request).execute().use { response ->
    val body = response.body!!.string()
    if (!response.isSuccessful) throw accountError(response.code, body)
    json.decodeFromString(ModelPreferenceResolveDto.serializer(), body)
}
