/*
 * Runs a prepared request and decodes a preferences snapshot; the body is read before the status
 * check so accountError can receive it.
 */
package com.elderex.client.data.network

import okhttp3.Request

internal suspend fun AccountApi.modelPreferences(request: Request): ModelPreferencesSnapshotDto = call(request).execute().use { response ->
    val body = response.body!!.string()
    if (!response.isSuccessful) throw accountError(response.code, body)
    json.decodeFromString(ModelPreferencesSnapshotDto.serializer(), body)
}
