/*
 * Wraps the config under a "config" key and PUTs it using a blocking execute on the IO dispatcher.
 * The path suffix comes from profileParam, and a non-success status raises HermesApiException.
 */
package com.elderex.client.data.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/** Replaces the gateway config via PUT `/api/config`. */
internal suspend fun HermesRestApi.putConfig(config: JsonObject, profile: String? = null) {
    withContext(Dispatchers.IO) {
        val payload = JsonObject(mapOf("config" to config))
        val body = json.encodeToString(JsonObject.serializer(), payload).toRequestBody("application/json".toMediaType())
        restCall(builder("/api/config${profileParam(profile, true)}").put(body).build()).execute().use {
            if (!it.isSuccessful) {
                // The error body is capped at 180 characters. A 400 gives "HTTP 400: " followed by
                // at most that much text, or nothing when the body is null.
                val text = it.body?.string().orEmpty().take(180)
                throw HermesApiException(it.code, "HTTP ${it.code}: $text")
            }
        }
    }
}
