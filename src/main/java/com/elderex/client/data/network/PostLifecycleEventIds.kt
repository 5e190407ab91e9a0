/*
 * Sends lifecycle event ids as a JSON object under "event_ids". The call is a blocking OkHttp
 * execute run on the IO dispatcher, and a non-success status is turned into HermesApiException.
 */
package com.elderex.client.data.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * POSTs the distinct lifecycle event ids (at most 500) to [path].
 */
internal suspend fun HermesRestApi.postLifecycleEventIds(eventIds: List<String>, path: String) {
    withContext(Dispatchers.IO) {
        // The limit is checked on the raw list before de-duplication. So 600 ids with only 10
        // distinct values still fail with IllegalArgumentException.
        require(eventIds.size <= 500) { "too many lifecycle event ids" }
        val payload =
            buildJsonObject {
                put("event_ids", JsonArray(eventIds.distinct().map { JsonPrimitive(it) }))
            }
        val body = json.encodeToString(JsonObject.serializer(), payload).toRequestBody("application/json".toMediaType())
        restCall(builder(path).post(body).build()).execute().use {
            if (!it.isSuccessful) {
                val text = it.body!!.string()
                // The error message is the response text, or "HTTP <status>" when that text is
                // blank.
                throw HermesApiException(it.code, text.ifBlank { "HTTP ${it.code}" })
            }
        }
    }
}
