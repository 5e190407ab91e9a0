/*
 * Posts a batch of lifecycle event ids as JSON to a path the caller chooses. A non-success
 * response throws with the server's text, or "HTTP <code>" when that text is blank.
 */
package com.elderex.client.data.network

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/** Validates the id list, builds the `{"event_ids": […distinct…]}` body and POSTs it to [path]. */
internal suspend fun HermesRestApi.postLifecycleEventIds(eventIds: List<String>, path: String) {
    // The cap applies to the raw list before duplicates are removed, so 501 entries fail even if
    // many repeat.
    require(eventIds.size <= 500) { "too many lifecycle event ids" }
    val body = buildJsonObject {
        // distinct() keeps first occurrences in order: ["a","b","a"] is sent as ["a","b"].
        put("event_ids", JsonArray(eventIds.distinct().map { JsonPrimitive(it) }))
    }
    val requestBody =
        json.encodeToString(JsonObject.serializer(), body).toRequestBody("application/json".toMediaType())
    val request = builder(path).post(requestBody).build()
    restCall(request).execute().use { response ->
        if (!response.isSuccessful) throw HermesApiException(
            response.code,
            response.body.string().ifBlank { "HTTP ${response.code}" },
        )
    }
}
